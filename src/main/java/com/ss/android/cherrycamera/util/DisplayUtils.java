/*
 * Screen-size and system-bar helpers built on the default display of the window service.
 * getNavigationBarSize works out the bar from the gap between getDisplaySize and getRealSize. The
 * flag helpers push system UI visibility onto a window's decor view or copy it to a dialog.
 */
package com.ss.android.cherrycamera.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DisplayUtils {

    /**
     * The size the app can draw in: the screen without the navigation bar.
     */
    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        getDisplay(context).getSize(size);
        return size;
    }

    /**
     * The whole screen, system bars included.
     */
    public static Point getRealSize(Context context) {
        Point size = new Point();
        getDisplay(context).getRealSize(size);
        return size;
    }

    /**
     * Width and height of the navigation bar: at the right side or at the bottom, or 0x0 when the
     * screen has none.
     */
    public static Point getNavigationBarSize(Context context) {
        Point displaySize = getDisplaySize(context);
        Point realSize = getRealSize(context);
        // A wider real width means the bar sits at the side: a real size of 2340x1080 against a
        // display of 2214x1080 gives 126x1080.
        if (displaySize.x < realSize.x) {
            return new Point(realSize.x - displaySize.x, displaySize.y);
        }
        // Otherwise a taller real height means a bottom bar: 1080x2340 real against 1080x2214
        // display gives 1080x126.
        if (displaySize.y < realSize.y) {
            return new Point(displaySize.x, realSize.y - displaySize.y);
        }
        // Equal sizes mean no bar, so the result is 0x0.
        return new Point();
    }

    /**
     * Lays the content out under the system bars and hides the status bar and the navigation bar
     * unless they are to be shown; a swipe brings hidden bars back for a while.
     */
    public static void applySystemUiFlags(Window window, boolean showStatusBar, boolean showNavigation) {
        // The LAYOUT flags keep the content laid out under the bars, so it does not jump when they
        // toggle; IMMERSIVE_STICKY shows bars only briefly after a swipe instead of clearing the
        // hide flags.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // The hide flags are added only for bars that should be hidden.
        if (!showStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (!showNavigation) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Gives the shown dialog the system bar flags of the window under it, so the bars stay as the
     * screen set them.
     */
    public static void setDialogStyle(Window window, Dialog dialog) {
        // Copies the flags as they are at call time, so later changes to window are not followed
        // by the dialog.
        dialog.getWindow().getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility());
    }

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }
}
