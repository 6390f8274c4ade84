/*
 * A GradientDrawable preset to a single-colour rounded rectangle, with an optional border.
 */
package com.landaRen.support.bg;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * A filled rectangle with rounded corners, optionally with a border. Sizes are in pixels.
 */
public class RoundCorner extends GradientDrawable {

    public RoundCorner(int color, int radius) {
        setShape(RECTANGLE);
        setColor(color);
        // The radius applies to all four corners; 0 gives square corners.
        setCornerRadius(radius);
    }

    /** With a border strokeWidth pixels wide in strokeColor. */
    public RoundCorner(Context context, int color, int radius, int strokeWidth, int strokeColor) {
        // Chains to the two-argument constructor first, so the fill and corners are set before the
        // border.
        this(color, radius);
        setStroke(strokeWidth, strokeColor);
    }
}
