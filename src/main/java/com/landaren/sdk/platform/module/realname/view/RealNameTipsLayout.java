/*
 * Builds a centered confirmation card with a message above a row of two buttons, and reports
 * clicks to the Action given through setAction. Each constructor calls init, which creates the
 * card and its background and fills in the message or a fallback. init then adds the button row
 * from createBottomView and finally applies an optional custom font to the whole view tree.
 * Missing button captions fall back to MDKTools strings. Text colors start as fixed values and can
 * be overridden by MDKConfig game resources. The no-argument variant takes its three texts from
 * the "Common.Confirm" elements manager.
 */
package com.landaRen.sdk.platform.module.realname.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.common.view.MainStyleButton;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public class RealNameTipsLayout extends RelativeLayout {

    private Action mAction;

    public RealNameTipsLayout(Context context) {
        super(context);
        // Title and both captions come from "Common.Confirm" elements; device and intent are null.
        init(null, null, getText("Common.Confirm.Notice"), getText("Common.Confirm.LeftButton"), getText("Common.Confirm.RightButton"));
    }

    public RealNameTipsLayout(Context context, String title, String cancel, String ensure) {
        super(context);
        init(null, null, title, cancel, ensure);
    }

    public RealNameTipsLayout(Context context, String title, String cancel, String bindDevice, Intent intent) {
        super(context);
        // ensure is passed as null, so the right button always shows the "realname_continue"
        // fallback text. A non-empty bindDevice only changes the fallback message.
        init(bindDevice, intent, title, cancel, null);
    }

    /**
     * The click handlers check mAction for null, so clicks before this is called do nothing.
     */
    public void setAction(Action mAction) {
        this.mAction = mAction;
    }

    private void init(String device, Intent intent, String title, String cancel, String ensure) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(getPx(30), getPx(50), getPx(30), getPx(40));

        // The card is 560 design units wide, wraps its height, and is centered in this
        // RelativeLayout.
        LayoutParams layoutParams = new LayoutParams(getPx(560), LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        // If the nine-patch background cannot be loaded, a white rounded rectangle with 4-unit
        // corners is used instead.
        Drawable ninePatchDrawable = DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/bg_two.9.png"));
        if (ninePatchDrawable != null) {
            layout.setBackgroundDrawable(ninePatchDrawable);
        } else {
            layout.setBackgroundDrawable(new RoundCorner(0xFFFFFFFF, ScreenUtils.getDesignPx(getContext(), 4)));
        }
        layout.setLayoutParams(layoutParams);


        TextView tvTips = new TextView(getContext());
        tvTips.setGravity(Gravity.CENTER);
        // Fallback message: the "realname_close_notice" format string is filled with the "login"
        // string. If device is non-empty it is filled with the "bind" string instead. For example,
        // title null and device "x" gives the notice with the bind word.
        if (!TextUtils.isEmpty(title)) {
            tvTips.setText(title);
        } else {
            String login = MDKTools.getString("login");
            if (!TextUtils.isEmpty(device)) {
                login = MDKTools.getString("bind");
            }
            tvTips.setText(String.format(MDKTools.getString("realname_close_notice"), login));
        }
        // Used without a null check. A "noticeColor" entry replaces the default dark gray.
        Map<String, String> gameResource = MDKConfig.getInstance().getCurrentGameResource("all");
        tvTips.setTextColor(0xff333333);
        if (gameResource.containsKey("noticeColor")){
            tvTips.setTextColor((int) StringUtils.str2Hex(gameResource.get("noticeColor")));
        }
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));
        layout.addView(tvTips);
        layout.addView(createBottomView(device, intent, cancel, ensure));
        addView(layout);
        // Runs after every child has been added, so the font reaches the message and both buttons.
        // Any failure is logged at debug level and the default font stays.
        if (!TextUtils.isEmpty(MDKConfig.getInstance().getFontsPath())) {
            try {
                Typeface face = Tools.createTypeface(getContext(), MDKConfig.getInstance().getFontsPath());
                Tools.applyFont(this, MDKConfig.getInstance().getFontsPath(), face);
            } catch (Exception e) {
                LogUtils.d(e.getMessage());
            }
        }
    }

    private RelativeLayout createBottomView(String device, final Intent intent, String cancel, String ensure) {
        RelativeLayout layout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = getPx(40);
        layout.setLayoutParams(layoutParams);

        Button btCancel = new Button(getContext());

        // Both buttons are 230×70 design units. With no rule set, cancel sits at the row's left;
        // ensure is aligned right below.
        LayoutParams btParams = new LayoutParams(getPx(230), getPx(70));
        btCancel.setPadding(0, 0, 0, 0);
        btCancel.setLayoutParams(btParams);
        btCancel.setTextColor(0xff00c3ff);
        btCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), Text.INSTANCE.getSIZE_26()));
        btCancel.setGravity(Gravity.CENTER);
        if (!TextUtils.isEmpty(cancel)) {
            btCancel.setText(cancel);
        } else {
            btCancel.setText(MDKTools.getString("ensure_back"));
        }


        // The pressed image is only paired with the frame image through newSelector when it loads.
        // Otherwise the plain frame image is the only background.
        if (DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/btn_frame_pressed.9.png")) == null) {
            btCancel.setBackgroundDrawable(DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/btn_frame.9.png")));
        } else
            btCancel.setBackgroundDrawable(DrawableUtils.newSelector(
                    DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/btn_frame.9.png")),
                    DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/btn_frame_pressed.9.png"))));


        // setStateListAnimator exists from API 21. Clearing it removes the platform Button's
        // default press elevation animation.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            btCancel.setStateListAnimator(null);
        }
        layout.addView(btCancel);
        btCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAction != null) {
                    mAction.onLeftClick();
                }
            }
        });
        MainStyleButton btEnsure = new MainStyleButton(getContext());

        btParams = new LayoutParams(getPx(230), getPx(70));
        btEnsure.setPadding(0, 0, 0, 0);
        btParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The btn_two selector is applied only when isBh3() is true. Otherwise MainStyleButton
        // keeps its own background.
        if (MDKConfig.getInstance().getGameConfig().isBh3()) {
            btEnsure.setBackgroundDrawable(DrawableUtils.newSelector(
                    DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/btn_two.9.png")),
                    DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/btn_two_pressed.9.png") )));
        }
        btEnsure.setLayoutParams(btParams);





        if (!TextUtils.isEmpty(ensure)) {
            btEnsure.setText(ensure);
        } else {
            btEnsure.setText(MDKTools.getString("realname_continue"));
        }


        layout.addView(btEnsure);
        btEnsure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAction != null) {
                    mAction.onRightClick();
                }
            }
        });
        // The map is keyed by this class's name and is read without a null check. Missing or empty
        // "cancelColor"/"ensureColor" entries keep the default text colors, for example 0xff00c3ff
        // for cancel.
        Map<String, String> buttonColors = MDKConfig.getInstance().getCurrentGameResource(getClass().getName());
        if( ! TextUtils.isEmpty(buttonColors.get("cancelColor"))){
            btCancel.setTextColor((int) StringUtils.str2Hex(buttonColors.get("cancelColor")));
        }
        if( ! TextUtils.isEmpty(buttonColors.get("ensureColor"))){
            btEnsure.setTextColor((int) StringUtils.str2Hex(buttonColors.get("ensureColor")));
        }

        return layout;
    }

    /**
     * Converts design units to pixels for the current screen through ScreenUtils.
     */
    private int getPx(int dp) {
        return ScreenUtils.getDesignPx(getContext(), dp);
    }

    /**
     * onLeftClick is fired by the cancel button and onRightClick by the ensure button.
     */
    public interface Action {
        void onLeftClick();

        void onRightClick();
    }


    /**
     * The getText and getInvocation helpers below resolve element ids through this
     * "Common.Confirm" manager.
     */
    protected IElementsManager getElementsManager() {
        return ReplaceableUIManager.INSTANCE.getInterfaceEvent("Common.Confirm").elementsManager();
    }


    /**
     * Used by the no-argument constructor for the notice and both button captions.
     */
    protected String getText(String id) {
        return getElementsManager().getElement(id).getText();
    }

    /**
     * Returns the element's callable, which takes a JSON payload and a callback.
     */
    protected Function2<JSONObject, INormalCallback, Unit> getInvocation(String id) {
        return getElementsManager().getElement(id).getInvocation();
    }

}
