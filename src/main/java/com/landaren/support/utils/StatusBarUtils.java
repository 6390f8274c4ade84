/*
 * Adjusts a window's system bars through decor-view visibility flags and window flags.
 * hideSystemUI replaces all visibility flags with the immersive set. setTransparent keeps the
 * existing flags and only adds layout flags, so calling it after hideSystemUI leaves the bars
 * hidden.
 */
package com.landaRen.support.utils;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    private StatusBarUtils() {
    }

    /**
     * Full-screen immersive mode: status and navigation bars hidden, shown again for a moment by
     * a swipe from the edge.
     */
    public static void hideSystemUI(Window window) {
        if (window == null) {
            return;
        }
        // The LAYOUT flags lay out the content as if the bars were always hidden, so views do not
        // move when a swipe brings the bars back.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** A transparent status bar that the window's content is laid out under. */
    public static void setTransparent(Window window) {
        if (window == null) {
            return;
        }
        // FLAG_TRANSLUCENT_STATUS must be clear and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set for
        // setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
