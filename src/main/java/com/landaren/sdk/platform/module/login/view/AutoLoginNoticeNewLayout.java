/*
 * Builds, entirely in code, a centred rounded card that holds an indeterminate spinner and a
 * one-line login notice, with every size given in design units through getPx. The notice colour
 * can come from the game's resource map for this class. When a fonts path is set, the SDK font is
 * applied to the whole layout after it has been built.
 */
package com.landaRen.sdk.platform.module.login.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;

import java.util.Map;

/**
 * The screen shown while a stored account logs in by itself: a spinner and the login notice in a
 * small card. The game's resource for this class may set "textColor".
 */
public class AutoLoginNoticeNewLayout extends RelativeLayout {

    public AutoLoginNoticeNewLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Looked up by the runtime class name, so the "textColor" key is read from this screen's
        // own entry.
        Map<String, String> resource = MDKConfig.getInstance().getCurrentGameResource(getClass().getName());

        LinearLayout card = new LinearLayout(getContext());
        card.setOrientation(LinearLayout.HORIZONTAL);
        card.setGravity(Gravity.CENTER_VERTICAL);
        // Padding, corner, spinner and text size all pass through getPx, so they scale together
        // from the same design values.
        card.setPadding(getPx(40), getPx(30), getPx(40), getPx(30));
        card.setBackgroundDrawable(new RoundCorner(0xE5FFFFFF, getPx(4)));
        LayoutParams cardParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT keeps the card centred in this layout whatever width the text gives it.
        cardParams.addRule(CENTER_IN_PARENT);
        card.setLayoutParams(cardParams);

        ProgressBar progress = new ProgressBar(getContext());
        progress.setIndeterminate(true);
        card.addView(progress, new LinearLayout.LayoutParams(getPx(48), getPx(48)));

        TextView notice = new TextView(getContext());
        LinearLayout.LayoutParams noticeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        noticeParams.leftMargin = getPx(20);
        notice.setLayoutParams(noticeParams);
        // One line only, so a long notice is cut off rather than making the card taller.
        notice.setSingleLine();
        notice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));
        String textColor = resource.get("textColor");
        // A missing or empty textColor gives the fixed default; otherwise the parsed value is cast
        // to int and used as an ARGB colour.
        notice.setTextColor(TextUtils.isEmpty(textColor) ? 0xFF333333 : (int) StringUtils.str2Hex(textColor));
        notice.setText(MDKTools.getString("login_request"));
        card.addView(notice);

        addView(card);

        // Runs after addView, so the card and its children are already inside this layout when
        // applyFont receives it.
        if (!TextUtils.isEmpty(MDKConfig.getInstance().getFontsPath())) {
            try {
                Typeface typeface = Tools.createTypeface(getContext(), MDKConfig.getInstance().getFontsPath());
                Tools.applyFont(this, MDKConfig.getInstance().getFontsPath(), typeface);
            } catch (Exception e) {
                LogUtils.d(e.getMessage());
            }
        }
    }

    /**
     * Converts a design size to pixels for the current screen.
     */
    private int getPx(int size) {
        return ScreenUtils.getDesignPx(getContext(), size);
    }
}
