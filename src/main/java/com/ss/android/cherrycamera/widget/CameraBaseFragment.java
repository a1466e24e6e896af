/*
 * An abstract support Fragment whose subclasses implement show and hide; isRoot is true whenever
 * the fragment is not visible, including before it is added or after it is hidden.
 */
package com.ss.android.cherrycamera.widget;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments shown over a screen. Subclasses react to being shown and hidden.
 */
public abstract class CameraBaseFragment extends Fragment {

    protected abstract void show();

    protected abstract void hide();

    /**
     * True while the fragment is not on screen, so back belongs to the host's own screen.
     */
    public boolean isRoot() {
        return !isVisible();
    }
}
