/*
 * Builds its card in code: a centred message over one full-width button, using the art set's
 * backgrounds or a plain white rounded fallback. The button dismisses the dialog by default;
 * setEnsureListener swaps in the caller's listener, which then owns dismissal, as
 * TokenInvalidAction does. The window's own background is cleared so that only the card shows.
 */
package com.torvinor.module.platform.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.torvinor.module.platform.constants.Icon;
import com.torvinor.support.base.Text;

/**
 * A dialog with a message and one button. The button dismisses the dialog unless a listener is
 * set with {@link #setEnsureListener}.
 */
public class EnsureTipsDialog extends Dialog {

    private final Button ensure;

    public EnsureTipsDialog(Context context, String content, String ensureText) {
        super(context);
        // Must come before setContentView, because Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(getPx(30), getPx(50), getPx(30), getPx(40));
        Drawable background = DrawableUtils.getNineDrawable(context, Icon.Companion.getIcon(Icon.BG_TWO));
        card.setBackground(background != null ? background : new RoundCorner(Color.WHITE, getPx(4)));

        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(0xFF333333);
        // Sizes are design px converted by getPx and given in raw pixels, so they follow the
        // design scale and not the system font size.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));
        text.setText(content);
        card.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        ensure = new Button(context);
        ensure.setText(ensureText);
        ensure.setTextColor(Color.WHITE);
        ensure.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_28()));
        ensure.setBackground(DrawableUtils.newSelector(
                DrawableUtils.getNineDrawable(context, Icon.Companion.getIcon(Icon.BTN)),
                DrawableUtils.getNineDrawable(context, Icon.Companion.getIcon(Icon.BTN_PRESSED))));
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams ensureParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getPx(78));
        ensureParams.topMargin = getPx(40);
        card.addView(ensure, ensureParams);

        // The card is 560 design px wide and as tall as its content.
        setContentView(card, new LinearLayout.LayoutParams(getPx(560), LinearLayout.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            // Without this, the dialog's default window frame would show around the card's own
            // background.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** Replaces the button's default action (dismiss); the listener dismisses when it wants to. */
    public void setEnsureListener(View.OnClickListener listener) {
        // A view holds one click listener, so this drops the default dismiss. A listener that
        // never calls dismiss leaves the dialog open.
        ensure.setOnClickListener(listener);
    }

    private int getPx(int designPx) {
        // getContext is already set by the super constructor, so this works from inside the
        // constructor.
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }
}
