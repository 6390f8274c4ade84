/*
 * A one-line banner: an icon and a text sit centered on a rounded background of fixed height. The
 * text and the choice of icon come from the replaceable UI element manager registered under
 * "Login.SuccessTip". The text color and the vertical offset come from a per-class map in the game
 * resources. Everything is built in the constructor; afterwards the hosting code can ask
 * getDistance2Top where to place the banner.
 */
package com.landaRen.sdk.platform.module.other.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;
import com.landaren.combo.plugin.ui.ComboElement;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

import java.util.Map;

public class LoginSuccessTipsLayout extends RelativeLayout {

    private Map<String, String> gameResource;

    public LoginSuccessTipsLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        IElementsManager elementsManager = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.SuccessTip").elementsManager();
        // The map is looked up by this class's fully qualified name and can be null, so each later
        // read checks for null first.
        gameResource = (Map<String, String>) MDKConfig.getInstance().getGameResource().get(getClass().getName());
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        RelativeLayout layoutWrapper = new RelativeLayout(getContext());
        layoutWrapper.setPadding(getPx(40), 0, getPx(40), 0);
        // The height is fixed at 90 units, while the width wraps the content but never drops below
        // the 548-unit minimum.
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, getPx(90));
        layoutWrapper.setMinimumWidth(getPx(548));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutWrapper.setLayoutParams(layoutParams);
        Drawable bgDrawable;
        if (MDKConfig.getInstance().getGameConfig().isBh3()) {
            bgDrawable = DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/bg_two.9.png"));
        } else {
            // Outside isBh3, the plain image is scaled to the full layout width and to the same
            // 90-unit height as the banner.
            bgDrawable = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("tips_bg.png"), ScreenUtils.getLayoutWidth(getContext()), getPx(90));
        }
        // bg
        layoutWrapper.setBackgroundDrawable(new RoundCorner(0xE5FFFFFF, ScreenUtils.getDesignPx(getContext(), 4.0F)));
        if (bgDrawable != null) {
            layoutWrapper.setBackgroundDrawable(bgDrawable);
        }

        addView(layoutWrapper);

        LinearLayout contentWrapper = new LinearLayout(getContext());
        RelativeLayout.LayoutParams contentWrapperParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentWrapperParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentWrapper.setLayoutParams(contentWrapperParams);
        layoutWrapper.addView(contentWrapper);

        // icon
        ImageView iconImage = new ImageView(getContext());
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(getPx(50), getPx(50));
        imageParams.gravity = Gravity.CENTER_VERTICAL;

        ComboElement accountElement = elementsManager.getElement("Login.SuccessTip.AccountIcon");
        // The comparison is called on the constant, so a null element text does not throw and
        // simply falls through to the second icon. Any text other than that account constant
        // selects the second icon as well.
        if (LoginSuccessTipsManager.MIHOYO_ACCOUNT.equals(accountElement.getText())) {
            iconImage.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/tips.png"), getPx(50), getPx(50)));
        } else {
            iconImage.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/tap_tap.png"), getPx(50), getPx(50)));
        }

        iconImage.setLayoutParams(imageParams);
        contentWrapper.addView(iconImage);

        // tips
        TextView tipsView = new TextView(getContext());
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tipsView.setGravity(Gravity.CENTER);
        tipParams.leftMargin = getPx(15);
        tipsView.setLayoutParams(tipParams);
        // Single-line mode keeps the banner at its fixed 90-unit height even when the text is
        // long.
        tipsView.setSingleLine();

        // Uses the configured "textColor" when it is present and non-empty; otherwise it falls
        // back to dark gray.
        if (gameResource != null && !TextUtils.isEmpty(gameResource.get("textColor"))) {
            tipsView.setTextColor((int) StringUtils.str2Hex(gameResource.get("textColor")));
        } else {
            tipsView.setTextColor(0xFF333333);
        }
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));

        tipsView.setText(elementsManager.getElement("Login.SuccessTip.Tip").getText());
        contentWrapper.addView(tipsView);
        // The font is applied to the finished tree, as in the other tips views; any failure is
        // logged and ignored.
        if (!TextUtils.isEmpty(MDKConfig.getInstance().getFontsPath())) {
            try {
                Typeface typeface = Tools.createTypeface(getContext(), MDKConfig.getInstance().getFontsPath());
                Tools.applyFont(this, MDKConfig.getInstance().getFontsPath(), typeface);
            } catch (Exception e) {
                LogUtils.d(e.getMessage());
            }
        }
    }


    private int getPx(int size) {
        return ScreenUtils.getDesignPx(getContext(), size);
    }

    /**
     * When "distance2top" is configured, the method returns the status bar height plus that
     * distance converted to pixels, and the passed default is not used. For example, with a 60 px
     * status bar and getPx turning "20" into 30, the result is 90. Without the entry,
     * defaultTopDistance is returned unchanged and the status bar height is not added. A value
     * that is not an integer throws NumberFormatException.
     */
    public int getDistance2Top(int statusBarHeight, int defaultTopDistance) {
        if (gameResource != null && gameResource.get("distance2top") != null) {
            defaultTopDistance = getPx(Integer.parseInt(gameResource.get("distance2top")));
            statusBarHeight = statusBarHeight + defaultTopDistance;
            return statusBarHeight;
        }
        return defaultTopDistance;
    }
}
