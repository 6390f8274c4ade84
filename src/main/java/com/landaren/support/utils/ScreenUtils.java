/*
 * Converts sizes from the SDK's 750-unit design grid to device pixels by scaling against the
 * display's shorter side. The layout getters pass the dialogs' fixed design sizes through
 * getDesignPx. It reads the display on every call, so results follow the current display and
 * nothing is cached.
 */
package com.landaRen.support.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Sizes in the SDK's design units: the screen's shorter side is 750 units, so a layout keeps its
 * proportions in portrait and landscape alike.
 */
public class ScreenUtils {

    private static final float DESIGN_SHORT_SIDE = 750f;

    /** Width of the SDK's dialogs: a 540-unit content column with 40 units either side. */
    private static final int LAYOUT_WIDTH = 620;

    /** Height of the SDK's full dialogs (the phone login panel). */
    private static final int LAYOUT_HEIGHT = 596;

    /** Height of the short dialogs: title, a notice, one input and one button. */
    private static final int SMALL_HEIGHT = 460;

    private ScreenUtils() {
    }

    /**
     * Design units to pixels, truncated: 40 on a 1080x2340 screen gives 40 / 750 * 1080 = 57.6,
     * so 57.
     */
    public static int getDesignPx(Context context, float designPx) {
        // The division and multiplication are in float; the cast then truncates toward zero.
        return (int) (designPx / DESIGN_SHORT_SIDE * shortSide(context));
    }

    public static int getDesignPx(Context context, int designPx) {
        return getDesignPx(context, (float) designPx);
    }

    /**
     * 620 units on a display whose short side is 1080 pixels give 620 / 750 * 1080 = 892.8, so
     * 892.
     */
    public static int getLayoutWidth(Context context) {
        return getDesignPx(context, LAYOUT_WIDTH);
    }

    public static int getLayoutHeight(Context context) {
        return getDesignPx(context, LAYOUT_HEIGHT);
    }

    public static int getSmallHeight(Context context) {
        return getDesignPx(context, SMALL_HEIGHT);
    }

    /** The shorter side of the whole display, system bars included. */
    private static int shortSide(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            // getRealMetrics counts the system bars too, so the short side stays the same whether
            // or not the bars are showing.
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            // Falls back to the resources' metrics when the context gives no WindowManager.
            metrics = context.getResources().getDisplayMetrics();
        }
        // The minimum gives the same result in portrait and landscape: 1080x2340 and 2340x1080
        // both give 1080.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
