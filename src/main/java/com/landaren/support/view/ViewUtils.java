/*
 * Static factories that build views in code. Both text factories call one private builder and
 * differ only in the unit they pass to setTextSize. The image factory leaves loading and scaling
 * the asset to DrawableUtils.getDrawable and only wraps the result.
 */
package com.landaRen.support.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.landaRen.support.utils.DrawableUtils;

public class ViewUtils {

    private ViewUtils() {
    }

    /** A TextView whose text size is in pixels. */
    public static TextView createTextView(Context context, int sizePx, int color, String text) {
        return createTextView(context, TypedValue.COMPLEX_UNIT_PX, sizePx, color, text);
    }

    /** A TextView whose text size is in sp (follows the user's font scale). */
    public static TextView createTextViewSP(Context context, int sizeSp, int color, String text) {
        return createTextView(context, TypedValue.COMPLEX_UNIT_SP, sizeSp, color, text);
    }

    private static TextView createTextView(Context context, int unit, int size, int color, String text) {
        TextView textView = new TextView(context);
        // The size is read in the given unit: 14 with COMPLEX_UNIT_PX is 14 pixels, while 14 with
        // COMPLEX_UNIT_SP grows with screen density and the user's font scale.
        textView.setTextSize(unit, size);
        textView.setTextColor(color);
        textView.setText(text);
        return textView;
    }

    /** An ImageView showing the asset image at path, scaled to width x height pixels. */
    public static ImageView createImageView(Context context, String path, int width, int height) {
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(DrawableUtils.getDrawable(context, path, width, height));
        return imageView;
    }
}
