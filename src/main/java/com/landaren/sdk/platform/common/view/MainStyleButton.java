package com.landaRen.sdk.platform.common.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;

/**
 * The pages' main action button: white centred text on the button frame, a darker frame while
 * pressed. Callers give it its size and may replace the background with a game's image.
 */
public class MainStyleButton extends TextView {

    public MainStyleButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, Text.INSTANCE.getSIZE_28()));
        setBackgroundDrawable(DrawableUtils.newSelector(
                DrawableUtils.getNineDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/btn.9.png")),
                DrawableUtils.getNineDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/btn_pressed.9.png"))));
        // The pressed frame shows only on a clickable view.
        setClickable(true);
    }
}
