/*
 * A centered card with a close area at the top right, a centered tips line and one main button,
 * built entirely in code when constructed. The constructor runs init, which stacks the close row,
 * the text and the button top to bottom in a vertical wrapper. Callers then fill in the text and
 * button label and attach listeners through the setters. By default the close area finishes the
 * hosting SdkActivity; setCloseListener replaces that behaviour.
 */
package com.landaRen.sdk.platform.module.other.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.view.MainStyleButton;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;

import java.util.Map;

@Deprecated
public class GuestBindTipsLayout extends RelativeLayout {

    /**
     * Padding added on each side of the 44-unit close target, giving a 10 * 2 + 44 = 64 unit
     * square around the 24-unit icon, so about 20 units of touch area surround the icon on every
     * side.
     */
    protected static final int EXT_AREA = 10; // 点击扩展区域
    private RelativeLayout delete;
    private MainStyleButton enterGame;
    private TextView mTipsText;

    public GuestBindTipsLayout(Context context) {
        super(context);
        init();
    }


    /**
     * No null check is needed here because enterGame is always created by init from the
     * constructor.
     */
    public void setClickListener(OnClickListener listener) {
        enterGame.setOnClickListener(listener);
    }

    /**
     * This replaces the default listener set in createDeleteView, which finishes the activity.
     */
    public void setCloseListener(OnClickListener listener) {
        if (delete != null) {
            delete.setOnClickListener(listener);
        }
    }

    /**
     * A null or empty value is ignored, so any text set earlier stays in place.
     */
    public void setTipsText(String tips) {
        if (!TextUtils.isEmpty(tips) && mTipsText != null) {
            mTipsText.setText(tips);
        }
    }

    public void setButtonText(String buttonText) {
        if (!TextUtils.isEmpty(buttonText) && enterGame != null) {
            enterGame.setText(buttonText);
        }

    }

    private void init() {
        LinearLayout layoutWrapper = new LinearLayout(getContext());
        layoutWrapper.setOrientation(LinearLayout.VERTICAL);
        // Every size here is a design unit, converted to pixels through getPx.
        layoutWrapper.setPadding(getPx(30), 0, getPx(10), getPx(40));
        LayoutParams params = new LayoutParams(getPx(560), LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        Drawable drawable = DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/bg_two.9.png"));
        // If the nine-patch asset cannot be loaded, a white rounded rectangle with a 4-unit corner
        // radius is used instead.
        if (drawable == null) {
            layoutWrapper.setBackgroundDrawable(new RoundCorner(Color.WHITE, ScreenUtils.getDesignPx(getContext(), 4.0F)));
        } else {
            layoutWrapper.setBackgroundDrawable(drawable);
        }
        layoutWrapper.setLayoutParams(params);

        // The order of these addView calls fixes the vertical order of the card: close row, then
        // tips text, then button.
        RelativeLayout deleteLayout = createDeleteView();
        layoutWrapper.addView(deleteLayout);

        TextView textView = createTextView();
        layoutWrapper.addView(textView);

        enterGame = new MainStyleButton(getContext());
        LinearLayout.LayoutParams rparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(getContext(), 78.0F));
        rparams.topMargin = ScreenUtils.getDesignPx(getContext(), 40.0F);
        rparams.rightMargin = getPx(20);
        enterGame.setLayoutParams(rparams);
        layoutWrapper.addView(enterGame);

        // Under the isBh3 game config, the button's default style is replaced by a selector that
        // shows the pressed nine-patch while the button is touched.
        if (MDKConfig.getInstance().getGameConfig().isBh3()) {
            enterGame.setBackgroundDrawable(DrawableUtils.newSelector(DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/btn_two.9.png")),
                    DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/btn_two_pressed.9.png"))));
        }

        addView(layoutWrapper);
        // The font is applied only after the whole tree is built, so Tools.applyFont can reach
        // every child. If loading fails, the exception is logged and the default typeface stays.
        if (!TextUtils.isEmpty(MDKConfig.getInstance().getFontsPath())) {
            try {
                Typeface typeface = Tools.createTypeface(getContext(), MDKConfig.getInstance().getFontsPath());
                Tools.applyFont(this, MDKConfig.getInstance().getFontsPath(), typeface);
            } catch (Exception e) {
                LogUtils.d(e.getMessage());
            }
        }
    }

    private RelativeLayout createDeleteView() {
        RelativeLayout layout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);

        // This view is kept in a field so that setCloseListener can swap its click handling later.
        this.delete = new RelativeLayout(getContext());
        // transparent white
        this.delete.setBackgroundColor(0x00FFFFFF);

        LayoutParams deleteParams = new LayoutParams(getPx(EXT_AREA * 2 + 44), getPx(EXT_AREA * 2 + 44));
        deleteParams.addRule(ALIGN_PARENT_RIGHT);

        this.delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭绑定界面
                if (getContext() instanceof SdkActivity) {
                    final SdkActivity sdkActivity = (SdkActivity) getContext();
                    sdkActivity.finish();
                }
            }
        });

        this.delete.setLayoutParams(deleteParams);

        ImageView deleteImg = new ImageView(getContext());
        // The gray close icon matches the isBh3 styling; every other game uses the normal icon.
        if (MDKConfig.getInstance().getGameConfig().isBh3()) {
            deleteImg.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/close_gray.png"), getPx(24), getPx(24)));
        } else {
            deleteImg.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/close.png"), getPx(24), getPx(24)));
        }

        LayoutParams imgParams = new LayoutParams(getPx(24), getPx(24));
        imgParams.addRule(CENTER_IN_PARENT);

        deleteImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        deleteImg.setLayoutParams(imgParams);

        this.delete.addView(deleteImg);
        layout.addView(this.delete);
        return layout;
    }

    private TextView createTextView() {
        mTipsText = new TextView(getContext());
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = getPx(45);
        textParams.rightMargin = getPx(65);
        mTipsText.setGravity(Gravity.CENTER);
        mTipsText.setLayoutParams(textParams);

        // The size is already converted to pixels, so it is set in COMPLEX_UNIT_PX to avoid
        // scaling it a second time as sp.
        mTipsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));
        mTipsText.setTextColor(0xFF333333);
        Map<String, String> resource = MDKConfig.getInstance().getCurrentGameResource("all");
        // A "noticeColor" entry in the "all" game resource replaces the default dark gray. Its
        // string is parsed by StringUtils.str2Hex and cast to an int ARGB color.
        if (resource.containsKey("noticeColor")) {
            mTipsText.setTextColor((int) StringUtils.str2Hex(resource.get("noticeColor")));
        }
        return mTipsText;
    }


    /**
     * Converts a design-unit size to screen pixels through ScreenUtils for the current context.
     */
    private int getPx(int size) {
        return ScreenUtils.getDesignPx(getContext(), size);
    }
}
