/*
 * Builds a row of login choices, each an icon with a label, and forwards taps to a
 * TypeClickListener. The constructors turn an optional hex colour string into normal and pressed
 * text colours. init then creates the guest entry if requested, the account entry, and a third
 * entry when the init config reports it, and places them with RelativeLayout rules. Each entry
 * gets a fixed view id and this view as its click listener, and onClick maps the id back to one
 * listener method. setTypeClickListener can be called after construction, because onClick reads
 * the field only at tap time.
 */
package com.landaRen.sdk.platform.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;

public class LoginTypeLayout extends RelativeLayout implements android.view.View.OnClickListener {
    /**
     * Vertical padding of each entry in design pixels, converted through designPx.
     */
    public static final int EXT_AREA = 15;
    /**
     * View ids given to the entries; onClick switches on these values, so each must stay distinct.
     */
    private static final int ID_ACCOUNT = 1;
    private static final int ID_GUEST = 0;
    private static final int ID_TAPTAP = 2;
    /**
     * Set by setTypeClickListener; while it is null, taps are logged and dropped.
     */
    private TypeClickListener mListener;
    private LinearLayout mLlAccount;
    private LinearLayout mLlGuest;
    private LinearLayout mLlTapTap;

    public static interface TypeClickListener {
        public abstract void guest();

        public abstract void mihoyo();

        public abstract void taptap();
    }

    public LoginTypeLayout(Context context, boolean showGuest, String colorBg) {
        // Passes an empty account label, so the account entry falls back to the account_login
        // string.
        this(context, showGuest, colorBg, "");
    }

    public LoginTypeLayout(Context context, boolean showGuest, String colorBg, String accountLoginName) {
        super(context);
        int normal = 0;
        int pressed = 0;
        // An empty or null colour leaves both colours at 0, which createLoginView treats as "use
        // the default grey". For a ten-character string such as "0xff3a7bd5", the pressed colour
        // is "0x4d3a7bd5": the first byte, which Android reads as alpha, becomes 4d and the RGB
        // digits are kept. Any other length leaves pressed at 0.
        if (!TextUtils.isEmpty(colorBg)) {
            normal = (int) StringUtils.str2Hex(colorBg);
            if (colorBg.length() == 10) {
                pressed = (int) StringUtils.str2Hex("0x4d" + colorBg.substring(4));
            }
        }
        init(showGuest, normal, pressed, accountLoginName);
    }

    /**
     * normalIcon and pressedIcon are the icon paths for the normal and pressed states, and
     * normalColor and pressedColor the text colours.
     */
    private LinearLayout createLoginView(String normalIcon, String pressedIcon, String label, int normalColor, int pressedColor) {
        // Builds a horizontal LinearLayout holding a 50-by-50 design-pixel icon followed by the
        // label. The icon is a selector, so the pressed image shows while the entry is held.
        LinearLayout linearlayout = new LinearLayout(getContext());
        // 0xffffff has a zero alpha byte, so the container background is transparent.
        linearlayout.setBackgroundColor(0xffffff);
        linearlayout.setPadding(0, designPx(EXT_AREA), 0, designPx(EXT_AREA));
        ImageView imageview = new ImageView(getContext());
        imageview.setImageDrawable(DrawableUtils.newSelector(DrawableUtils.getDrawable(getContext(), normalIcon, ScreenUtils.getDesignPx(getContext(), 50.0F), ScreenUtils.getDesignPx(getContext(), 50.0F)), DrawableUtils.getDrawable(getContext(), pressedIcon, ScreenUtils.getDesignPx(getContext(), 50.0F), ScreenUtils.getDesignPx(getContext(), 50.0F))));
        imageview.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(ScreenUtils.getDesignPx(getContext(), 50F), ScreenUtils.getDesignPx(getContext(), 50f));
        layoutparams.gravity = Gravity.CENTER_VERTICAL;
        imageview.setLayoutParams(layoutparams);
        linearlayout.addView(imageview);
        TextView textview = new TextView(getContext());
        // A normal colour of 0 means no custom colour, and pressedColor is then ignored.
        if (normalColor == 0) {
            textview.setTextColor(0xff333333);
        } else {
            int states[][] = new int[2][];
            states[0] = (new int[] {android.R.attr.state_pressed});
            states[1] = (new int[0]);
            // The colour order matches states: pressedColor for the first state row, normalColor
            // as the fallback.
            int colors[] = {pressedColor, normalColor};
            ColorStateList colorstatelist = new ColorStateList(states, colors);
            textview.setTextColor(colorstatelist);
        }
        textview.setText(label);
        // The label size comes from the shared text scale and is applied in raw pixels after
        // design-pixel conversion, so it scales with the screen like the icon.
        textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), Text.INSTANCE.getSIZE_22()));
        android.widget.LinearLayout.LayoutParams labelParams = new android.widget.LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.gravity = Gravity.CENTER_VERTICAL;
        // 15 design pixels separate the label from the icon.
        labelParams.leftMargin = ScreenUtils.getDesignPx(getContext(), 15F);
        textview.setLayoutParams(labelParams);
        linearlayout.addView(textview);
        return linearlayout;
    }

    /**
     * Layout params are created before the placement rules are known. The rules are added to the
     * same objects at the end, which still takes effect because nothing has been laid out yet.
     */
    private void init(boolean hasGuest, int normal, int pressed, String accountName) {
        if (hasGuest) {
            mLlGuest =
                    createLoginView(com.landaRen.sdk.platform.constants.Icon.getIconPath("sdk/image/mdk/normal/guest.png"),
                    com.landaRen.sdk.platform.constants.Icon.getIconPath("sdk/image/mdk/normal/guest_pressed.png"),
                    MDKTools.getString("fast_game"), normal, pressed);
            LayoutParams layoutparams = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            mLlGuest.setLayoutParams(layoutparams);
            mLlGuest.setId(ID_GUEST);
            mLlGuest.setOnClickListener(this);
            addView(mLlGuest);
        }
        // A non-empty accountName replaces the default account label.
        mLlAccount = createLoginView(com.landaRen.sdk.platform.constants.Icon.getIconPath("sdk/image/mdk/normal/account.png"), com.landaRen.sdk.platform.constants.Icon.getIconPath("sdk/image/mdk/normal/account_pressed.png"), TextUtils.isEmpty(accountName) ? MDKTools.getString("account_login") : accountName, normal, pressed);
        LayoutParams layoutparams1 = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        mLlAccount.setLayoutParams(layoutparams1);
        mLlAccount.setId(ID_ACCOUNT);
        mLlAccount.setOnClickListener(this);
        addView(mLlAccount);
        // Created even when the third entry is skipped, so the placement code below can add rules
        // to it in every branch.
        LayoutParams layoutparams2 = new LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        if (MDKConfig.getInstance().getInitConfig().hasTapTap()) {
            mLlTapTap = createLoginView(com.landaRen.sdk.platform.constants.Icon.getIconPath("sdk/image/mdk/normal/tap_tap.png"), com.landaRen.sdk.platform.constants.Icon.getIconPath("sdk/image/mdk/normal/tap_tap_pressed.png"), MDKTools.getString("tap_tap"), normal, pressed);
            mLlTapTap.setLayoutParams(layoutparams2);
            mLlTapTap.setId(ID_TAPTAP);
            mLlTapTap.setOnClickListener(this);
            addView(mLlTapTap);
        }
        // A view with no rule sits at the top-left. Guest plus account puts guest left and account
        // right. All three puts guest left, account centred and the third entry right. Account
        // alone is centred. Account plus the third entry puts account left and the third entry
        // right.
        if (hasGuest) {
            if (!MDKConfig.getInstance().getInitConfig().hasTapTap()) {
                layoutparams1.addRule(ALIGN_PARENT_RIGHT);
            } else {
                layoutparams1.addRule(CENTER_IN_PARENT);
                layoutparams2.addRule(ALIGN_PARENT_RIGHT);
            }
        } else if (!MDKConfig.getInstance().getInitConfig().hasTapTap()) {
            layoutparams1.addRule(CENTER_IN_PARENT);
        } else {
            layoutparams2.addRule(ALIGN_PARENT_RIGHT);
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        // The id is read first so the warning can report which entry was tapped.
        if (mListener == null) {
            LogUtils.w("Listener is null when click the type of other phoneLogin,and the id is " + id);
            return;
        }
        // Ids other than the three entry ids fall into the default branch and do nothing.
        switch (id) {
            default:
                return;
            case ID_GUEST:
                mListener.guest();
                return;
            case ID_ACCOUNT:
                // The account entry triggers the listener's second method.
                mListener.mihoyo();
                return;
            case ID_TAPTAP:
                mListener.taptap();
                break;
        }
    }

    public void setTypeClickListener(TypeClickListener typeclicklistener) {
        mListener = typeclicklistener;
    }

    /**
     * Converts a design-pixel distance to real pixels for this view's context.
     */
    private int designPx(int distance){
        return ScreenUtils.getDesignPx(getContext(), distance);
    }
}
