/*
 * All three callbacks are empty, so a subclass that overrides only onAnimationEnd silently ignores
 * start and repeat events.
 */
package com.ss.android.cherrycamera.ui;

import android.view.animation.Animation;

/**
 * An AnimationListener whose methods do nothing, so callers override only the ones they need.
 */
public class SimpleAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
