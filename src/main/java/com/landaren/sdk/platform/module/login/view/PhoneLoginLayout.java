/*
 * Builds the phone-number login screen: a phone input, a captcha input with a countdown, an
 * agreement checkbox with two tappable links, an enter-game button and a row of other login
 * choices. User actions are not handled locally; each one is reported as a named invocation such
 * as "Login.PhoneLogin.GetCaptchaButton" with a small JSON payload. Colors and sizes come from a
 * per-class game resource map, parsed with str2Hex. An 11-character phone enables the captcha
 * button, a successful captcha request starts the countdown, and the end of the countdown
 * re-enables the button. The input fields and the resource map are assigned in getContentView, so
 * startTiming, setPhone and setAgreementCheck rely on it having run first.
 */
package com.landaRen.sdk.platform.module.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.common.view.InputLayout;
import com.landaRen.sdk.platform.common.view.LoginTypeLayout;
import com.landaRen.sdk.platform.common.view.MainStyleButton;
import com.landaRen.sdk.platform.common.view.SimpleLayout;
import com.landaRen.sdk.platform.common.view.UserAgreementView;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;
import com.landaRen.support.view.TimeClickListener;
import com.landaRen.support.view.TimeEditorActionListener;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.taptap.sdk.LoginResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginLayout extends SimpleLayout {
    private ActionListener mListener;
    private InputLayout mLlCode;
    private InputLayout mLlphone;
    private ImageView mUserAgreementCheck;
    /**
     * Style overrides for this screen, keyed by names like "codeShowColor" or "lineColor"; loaded
     * in getContentView and null before that.
     */
    private Map<String, String> gameResource;
    /**
     * View id given to the enter-game button.
     */
    private final static int ID_ENTER_GAME = 2;

    public interface ActionListener {

        void onEmail();

        void onGuest();

        void onCaptcha(String phone);

        void onEnterGame(String phone, String code);

        void onTapTap(LoginResponse response);

        void onUserAgreementClick();

        void onUserPrivacyClick();

    }

    public void setListener(ActionListener listener) {
        this.mListener = listener;
    }

    /**
     * Called after a captcha request succeeds: moves focus to the code input, starts its countdown
     * and hides the keyboard. A missing color key leaves that color at 0. The cast means the view
     * must live in an Activity context.
     */
    public void startTiming() {
        mLlCode.requestFocus();
        int showColor = 0;
        int timeColor = 0;
        if (gameResource.containsKey("codeShowColor")) {
            showColor = (int) StringUtils.str2Hex(gameResource.get("codeShowColor"));
        }
        if (gameResource.containsKey("codeTimeColor")) {
            timeColor = (int) StringUtils.str2Hex(gameResource.get("codeTimeColor"));
        }
        mLlCode.startTiming(timeColor, showColor);
        Tools.hideKeyboard((Activity) getContext());
    }

    public void setPhone(String phone) {
        mLlphone.setText(phone);
    }

    /**
     * The image's selected state is the inverse of "checked", so passing true clears the
     * selection. A null argument throws when it is unboxed.
     */
    public void setAgreementCheck(Boolean checked) {
        if (mUserAgreementCheck != null) {
            mUserAgreementCheck.setSelected(!checked);
        }
    }

    /**
     * The height is 596 design pixels, converted through the static getPx because no instance
     * method can run before super. Back and close only report their invocation, with an empty
     * payload and no callback.
     */
    public PhoneLoginLayout(@NonNull Context context, boolean back) {
        super(context, back, getPx(context, 596));
        setBackOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvocation("Login.PhoneLogin.BackButton").invoke(new JSONObject(), null);
            }
        });

        setCloseOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvocation("Login.PhoneLogin.CloseButton").invoke(new JSONObject(), null);
            }
        });
    }

    @Override
    protected View getContentView() {
        // The map is looked up by this class's full name.
        gameResource = MDKConfig.getInstance()
                .getCurrentGameResource(this.getClass().getName());
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        param.topMargin = ScreenUtils.getDesignPx(getContext(), 30.0F);
        param.rightMargin = ScreenUtils.getDesignPx(getContext(), 40.0F);
        param.leftMargin = ScreenUtils.getDesignPx(getContext(), 40.0F);
        linearLayout.setLayoutParams(param);

        // The phone input's hint and initial text both come from the element configuration for the
        // phone number input.
        String phoneHint = getHintText("Login.PhoneLogin.PhoneNumberInput");
        String phoneVal = getText("Login.PhoneLogin.PhoneNumberInput");
        mLlphone = new InputLayout(getContext(), 1, phoneHint, 6);

        mLlphone.setText(phoneVal);
        // Pressing the keyboard action with exactly 11 characters requests a captcha, unless a
        // countdown is already running. With 10 characters nothing happens. It returns false
        // either way, so the default editor handling still runs.
        mLlphone.setFinishInputListener(new TimeEditorActionListener() {
            @Override
            protected boolean onSingleEditorAction(TextView v, int actionId, KeyEvent event) {
                if (v.getText().length() == 11) {
                    if (!mLlCode.isOnTime()) {
                        getCaptcha();
                    }
                    return false;
                }
                return false;
            }
        });
        // Keeps the captcha button in step with the phone text. While a countdown runs it is left
        // alone. With 11 characters it turns codeShowColor, or 0xFF00C3FF by default, and becomes
        // clickable. Otherwise it turns inputHintColor, or 0xFF999999, and stops reacting to taps.
        // mLlCode is assigned only further down, so this handler depends on not firing before
        // then.
        setInputFilter(mLlphone, new InputListener() {
            @Override
            public void onTextChanged(String text) {
                if (mLlCode.isOnTime()) {
                    return;
                }
                if (!TextUtils.isEmpty(text) && text.length() == 11) {
                    int showColor = 0xFF00C3FF;
                    if (!TextUtils.isEmpty(gameResource.get("codeShowColor"))) {
                        showColor = (int) StringUtils.str2Hex(gameResource.get("codeShowColor"));
                    }
                    mLlCode.getTvCode().setTextColor(showColor);
                    mLlCode.getTvCode().setClickable(true);
                } else {
                    int hintColor = 0xFF999999;
                    if (gameResource.get("inputHintColor") != null) {
                        hintColor = (int) StringUtils.str2Hex(gameResource.get("inputHintColor"));
                    }
                    mLlCode.getTvCode().setTextColor(hintColor);
                    mLlCode.getTvCode().setClickable(false);
                }
            }
        });
        linearLayout.addView(mLlphone);

        String codeHint = getHintText("Login.PhoneLogin.CaptchaInput");
        mLlCode = new InputLayout(getContext(), 2, codeHint);

        linearLayout.addView(mLlCode);

        // The params are read back after addView, so they are the ones the LinearLayout holds.
        // requestLayout makes the 20-design-pixel top margin take effect.
        LinearLayout.LayoutParams codeParams = (LinearLayout.LayoutParams) mLlCode.getLayoutParams();
        codeParams.topMargin = ScreenUtils.getDesignPx(getContext(), 20.0F);
        mLlCode.requestLayout();

        // Tapping the captcha text sends the same request as the phone field's keyboard action.
        mLlCode.setCodeClickListener(new TimeClickListener() {
            @Override
            protected void onSingleClick(View v) {
                getCaptcha();
            }
        });

        // The keyboard action on the code field enters the game only when exactly 6 characters are
        // typed.
        mLlCode.setFinishInputListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (mLlCode.getText().length() == 6) {
                    enterGame();
                    return false;
                }
                return false;
            }
        });

        // When the countdown ends, the button is re-enabled only if the phone still has 11
        // characters. Otherwise it is left as the countdown left it.
        mLlCode.setTimeFinishListener(new InputLayout.OnTimeFinishListener() {
            @Override
            public void onFinish() {
                if (!TextUtils.isEmpty(mLlphone.getText()) && mLlphone.getText().length() == 11) {
                    int showColor = 0xFF00C3FF;
                    if (gameResource.get("codeShowColor") != null) {
                        showColor = (int) StringUtils.str2Hex(gameResource.get("codeShowColor"));
                    }
                    mLlCode.getTvCode().setTextColor(showColor);
                    mLlCode.getTvCode().setClickable(true);
                }
            }
        });
        // The captcha button starts disabled; the phone text listener enables it.
        mLlCode.getTvCode().setClickable(false);

        ViewGroup userAgreement = initUserAgreementLayout(getContext());
        LinearLayout.LayoutParams lpAgreement =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
        lpAgreement.topMargin = getPx(8);
        userAgreement.setLayoutParams(lpAgreement);
        linearLayout.addView(userAgreement);

        MainStyleButton btnLogin = new MainStyleButton(getContext());
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getPx(78)
        );
        btnLp.topMargin = ScreenUtils.getDesignPx(getContext(), 25.0F);
        btnLogin.setLayoutParams(btnLp);
        // Set so the button can be found by id.
        btnLogin.setId(ID_ENTER_GAME);

        btnLogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                enterGame();
            }
        });
        btnLogin.setText(getText("Login.PhoneLogin.EnterGameButton"));
        linearLayout.addView(btnLogin);

        // Whether the guest option shows comes from the element configuration. The bottom button
        // color is passed on as a raw string and may be null.
        boolean guestLoginButton = getVisible("Login.PhoneLogin.GuestLoginButton");
        LoginTypeLayout loginTypeLayout = new LoginTypeLayout(getContext(),
                guestLoginButton,
                gameResource.get("bottomBtnColor"));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ScreenUtils.getDesignPx(getContext(), 25.0F);
        loginTypeLayout.setLayoutParams(layoutParams);
        linearLayout.addView(loginTypeLayout);

        // Each option only reports its own invocation, with an empty payload.
        loginTypeLayout.setTypeClickListener(new LoginTypeLayout.TypeClickListener() {

            @Override
            public void mihoyo() {
                getInvocation("Login.PhoneLogin.AccountLoginButton").invoke(new JSONObject(), null);
            }

            @Override
            public void taptap() {
                getInvocation("Login.PhoneLogin.TapTapLoginButton").invoke(new JSONObject(), null);
            }

            @Override
            public void guest() {
                getInvocation("Login.PhoneLogin.GuestLoginButton").invoke(new JSONObject(), null);
            }
        });

        // The optional bg.png is scaled to the layout's width and height and set on the inherited
        // parent container.
        Drawable background = DrawableUtils.getDrawable(getContext(),
                Icon.getIconPath("bg.png"),
                ScreenUtils.getLayoutWidth(getContext()),
                ScreenUtils.getLayoutHeight(getContext()));
        if (background != null) {
            parent.setBackground(background);
        }

        // Applies the shared input styling to both fields before the per-screen color overrides
        // below.
        setInputGameRes(mLlphone);
        setInputGameRes(mLlCode);

        Drawable inputBgDrawable = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("input_bg.png"));
        if (inputBgDrawable != null) {
            mLlphone.setBackground(inputBgDrawable);
            mLlCode.setBackground(inputBgDrawable);
        }
        Drawable drawable = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("btn.png"));
        if (drawable != null) {
            btnLogin.setBackgroundDrawable(drawable);
        }


        // Each override below applies only when its key has a non-empty value, so missing keys
        // keep the InputLayout and button defaults.
        String enterGameColor = gameResource.get("enterGameColor");
        if (!TextUtils.isEmpty(enterGameColor)) {
            int enterGameTextColor = (int) StringUtils.str2Hex(enterGameColor);
            btnLogin.setTextColor(enterGameTextColor);
        }
        String cursorColor = gameResource.get("cursorColor");
        if (!TextUtils.isEmpty(cursorColor)) {
            int color = (int) StringUtils.str2Hex(cursorColor);
            mLlphone.setCursorColor(color);
            mLlCode.setCursorColor(color);
        }
        String lineColor = gameResource.get("lineColor");
        if (!TextUtils.isEmpty(lineColor)) {
            int color = (int) StringUtils.str2Hex(lineColor);
            mLlphone.setIntervalViewColor(color);
            mLlCode.setIntervalViewColor(color);
        }

        return linearLayout;
    }

    /**
     * Builds the horizontal agreement row: a toggle image followed by a tip text in which the
     * agreement and privacy names can be tapped.
     */
    private ViewGroup initUserAgreementLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        mUserAgreementCheck = new ImageView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getPx(40), getPx(50));
        mUserAgreementCheck.setPadding(-getPx(6), getPx(13), getPx(6), getPx(13));
        mUserAgreementCheck.setLayoutParams(lp);
        lp.gravity = Gravity.CENTER_VERTICAL;
        mUserAgreementCheck.setImageDrawable(
                DrawableUtils.newSelectedDrawable(
                        DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/selected.png"), getPx(24), getPx(24)),
                        DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/unselected.png"), getPx(24), getPx(24))
                )
        );
        mUserAgreementCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection flips first, then its inverse is sent as "checked". Example: the
                // box starts selected (unchecked); one tap deselects it and sends checked=true. A
                // JSONException from put is swallowed, and the invocation is then skipped.
                mUserAgreementCheck.setSelected(!mUserAgreementCheck.isSelected());
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("checked", !mUserAgreementCheck.isSelected());
                    getInvocation("Login.PhoneLogin.UserAgreementCheckBox").invoke(jsonObject, null);
                } catch (JSONException e) {
                }
            }
        });
        layout.addView(mUserAgreementCheck);
        // Starts selected, which isUserAgreementChecked reads as unchecked.
        mUserAgreementCheck.setSelected(true);
        String agreement = getText("Login.PhoneLogin.UserAgreement");
        String privacy = getText("Login.PhoneLogin.UserPrivacy");
        // The tip text is a format string that takes the agreement name and then the privacy name.
        String content = String.format(
                getText("Login.PhoneLogin.UserAgreementTip"), agreement, privacy
        );
        SpannableString tipText = new SpannableString(content);
        // The span covers the first occurrence of the agreement name in the formatted tip. If the
        // name is not found, indexOf gives -1 and setSpan rejects the range.
        tipText.setSpan(
                new UserAgreementView.TextClick() {
                    @Override
                    public void onClick(View widget) {
                        getInvocation("Login.PhoneLogin.UserAgreement").invoke(new JSONObject(), null);
                    }
                }, content.indexOf(agreement), content.indexOf(agreement) + agreement.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Same as the agreement span, except the end offset is measured from
        // MDKTools.getString(privacy) rather than from privacy itself.
        tipText.setSpan(
                new UserAgreementView.TextClick() {
                    @Override
                    public void onClick(View widget) {
                        getInvocation("Login.PhoneLogin.UserPrivacy").invoke(new JSONObject(), null);
                    }
                }, content.indexOf(privacy), content.indexOf(privacy) + MDKTools.getString(privacy).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView mDescView = new TextView(context);
        LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        descLp.gravity = Gravity.CENTER_VERTICAL;
        mDescView.setPadding(0, getPx(8), 0, getPx(8));
        // Reads the resource map again instead of the field. uaTextColor falls back to light grey.
        Map<String, String> gameRes = MDKConfig.getInstance().getCurrentGameResource(getClass().getName());
        int textColor = Color.LTGRAY;
        if (gameRes.containsKey("uaTextColor")) {
            textColor = (int) StringUtils.str2Hex(gameRes.get("uaTextColor"));
        }
        mDescView.setTextColor(textColor);

        // The default size comes from Text.INSTANCE. A "textSize" entry goes through
        // string2IntSafely with the current size passed as the fallback, and the result is
        // converted with getPx.
        int textSize = Text.INSTANCE.getSIZE_18();
        if (gameRes.containsKey("textSize")) {
            textSize = MDKTools.string2IntSafely(gameRes.get("textSize"), textSize);
        }
        mDescView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(textSize));
        mDescView.setLayoutParams(descLp);
        mDescView.setText(tipText);
        // A transparent highlight keeps a tap on a link from drawing a colored box.
        // LinkMovementMethod is what routes taps to the click spans.
        mDescView.setHighlightColor(ContextCompat.getColor(context, android.R.color.transparent));
        mDescView.setMovementMethod(LinkMovementMethod.getInstance());
        layout.addView(mDescView);
        return layout;
    }

    public boolean isUserAgreementChecked() {
        // The agreement counts as checked only when the image is NOT selected. The box is set
        // selected at creation, so it starts unchecked.
        return !mUserAgreementCheck.isSelected();
    }

    /**
     * Does nothing while gameResource is null. Hint color, text color and size are each applied
     * only when present. A non-numeric inputTextSize makes parseInt throw NumberFormatException.
     */
    private void setInputGameRes(InputLayout input) {
        if (gameResource != null) {
            Drawable inputBgDrawable = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("input_bg.png"));
            if (inputBgDrawable != null)
                input.setBackground(inputBgDrawable);

            String hintColor = gameResource.get("inputHintColor");
            if (!TextUtils.isEmpty(hintColor)) {
                int color = (int) StringUtils.str2Hex(hintColor);
                input.setHintColor(color);
            }
            String inputTextColor = gameResource.get("inputTextColor");
            if (!TextUtils.isEmpty(inputTextColor)) {
                int color = (int) StringUtils.str2Hex(inputTextColor);
                input.setTextColor(color);
            }
            String inputTextSize = gameResource.get("inputTextSize");
            if (!TextUtils.isEmpty(inputTextSize)) {
                int textSize = Integer.parseInt(inputTextSize);
                input.setTextSize(getPx(textSize));
            }
            input.setClearImage(Icon.getIconPath("sdk/image/mdk/normal/clear.png"));
        }
    }

    /**
     * Static so the constructor can compute its height before super runs.
     */
    public static int getPx(Context context, int designPx) {
        return ScreenUtils.getDesignPx(context, designPx);
    }

    /**
     * Sends the current phone text. Only a successful callback starts the countdown; a failure
     * leaves the button as it was, so the user can retry. A JSONException skips the request
     * silently.
     */
    private void getCaptcha() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", mLlphone.getText());
            getInvocation("Login.PhoneLogin.GetCaptchaButton").invoke(jsonObject, new INormalCallback() {
                @Override
                public void onSuccess(@NonNull String result) {
                    startTiming();
                }

                @Override
                public void onFailed(int code, Exception e) {

                }
            });
        } catch (JSONException ignored) {
        }
    }

    /**
     * Reached from the button and from a 6-character captcha entry. It sends the raw text of both
     * inputs and passes no callback, so any result is handled by whatever receives the invocation.
     */
    private void enterGame() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", mLlphone.getText());
            jsonObject.put("captcha", mLlCode.getText());
            getInvocation("Login.PhoneLogin.EnterGameButton").invoke(jsonObject, null);
        } catch (JSONException ignored) { }
    }

    /**
     * Returns the elements manager registered for the "Login.PhoneLogin" page; the element keys
     * used throughout this class share that prefix.
     */
    @Nullable
    @Override
    protected IElementsManager getElementsManager() {
        return ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.PhoneLogin").elementsManager();
    }
}
