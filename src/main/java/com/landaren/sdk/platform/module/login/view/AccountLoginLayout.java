/*
 * Builds the account-and-password login panel as the content of a SimpleLayout. The panel holds
 * the two inputs, a user-agreement checkbox with tappable agreement and privacy links, and an
 * enter-game button. Depending on init-config flags, it also adds a row with forgot-password and
 * register links and a row of other login types. Most taps are forwarded by name through
 * getInvocation("Login.AccountLogin.…").invoke with a JSONObject argument. getContentView fills
 * gameResource before the builder helpers that read it for colours and sizes. The checkbox is
 * stored inverted (selected means not agreed), and setAgreementCheck, the click handler and
 * isUserAgreementChecked all keep that convention.
 */
package com.landaRen.sdk.platform.module.login.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torvinor.framework.utils.ComboLog;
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
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;
import com.landaRen.support.view.TimeClickListener;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.taptap.sdk.LoginResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposes two ways to react to taps: named invocations wired inside the builders, and the id-based
 * click method that calls an OnClickListener.
 */
public class AccountLoginLayout extends SimpleLayout {
    /**
     * Both input fields are created in getContentView, and the callbacks read their text at the
     * moment of the tap, so what is sent is always the current content.
     */
    private InputLayout mIlAccount;
    private InputLayout mIlPassword;
    /**
     * Read only by click and as a gate in the password editor-action handler; it is null until
     * setClickListener is called.
     */
    private OnClickListener mListener;
    /**
     * Created in initUserAgreementLayout; its selected state is the inverse of the agreement being
     * accepted.
     */
    private ImageView mUserAgreementCheck;
    /**
     * Per-class style map looked up by this class's name; when null, every widget falls back to
     * its built-in colours and sizes.
     */
    private Map<String, String> gameResource;

    /**
     * Fills the parent but registers no back or close listeners; only the two-argument constructor
     * wires those to invocations.
     */
    public AccountLoginLayout(Context context) {
        super(context, true, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Back and close taps each send an empty JSON object to their named invocation.
     */
    public AccountLoginLayout(Context context, boolean autoFillParent) {
        super(context, autoFillParent, ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvocation("Login.AccountLogin.BackButton").invoke(new JSONObject(), null);
            }
        });
        setCloseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvocation("Login.AccountLogin.CloseButton").invoke(new JSONObject(), null);
            }
        });
    }

    /**
     * Null or empty values are skipped, so the existing text stays; the inputs are dereferenced
     * directly, so this only works after getContentView has created them.
     */
    public void setUserInfo(String account, String password) {
        if (!TextUtils.isEmpty(account))
            mIlAccount.setText(account);
        if (!TextUtils.isEmpty(password))
            mIlPassword.setText(password);
    }

    /**
     * Does nothing until the content view has created the checkbox. The icon is selected while
     * the agreement is not checked.
     */
    public void setAgreementCheck(Boolean checked) {
        if (mUserAgreementCheck != null)
            mUserAgreementCheck.setSelected(!checked);
    }

    /**
     * The listener set here is consulted by click and by the password editor action.
     */
    public void setClickListener(OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Small integers used as view ids so click can map a tapped view back to its action; for
     * example, the button with id 2 is routed to enterGame.
     */
    private static final int ID_REGISTER = 0;
    private static final int ID_FORGET_PWD = 1;
    private static final int ID_ENTER_GAME = 2;

    @Override
    protected View getContentView() {
        // Loaded first because setInputGameRes, createRegister and createForgetPwd read this field
        // during the build; if the config has no entry for this class, the field becomes null and
        // defaults apply.
        gameResource = (Map<String, String>) MDKConfig.getInstance().getGameResource().get(this.getClass().getName());
        // The background is scaled to the layout's width and height, and applied only if it could
        // be loaded; otherwise the parent keeps its current background.
        Drawable bgDrawable = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("bg.png"), ScreenUtils.getLayoutWidth(getContext()), ScreenUtils.getLayoutHeight(getContext()));
        if (bgDrawable != null) {
            parent.setBackground(bgDrawable);
        }
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootParams.topMargin = getPx(30);
        rootParams.rightMargin = getPx(40);
        rootParams.leftMargin = getPx(40);
        rootParams.bottomMargin = getPx(25);
        root.setLayoutParams(rootParams);
        // The account field starts out holding the configured text for this element, is capped at
        // 50 characters and asks for an email-style keyboard.
        mIlAccount = new InputLayout(getContext(), 0, getHintText("Login.AccountLogin.AccountInput"));
        mIlAccount.setText(getText("Login.AccountLogin.AccountInput"));
        mIlAccount.setMaxLength(50);
        mIlAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        root.addView(mIlAccount);
        setInputGameRes(mIlAccount);
        mIlPassword = new InputLayout(getContext(), 0, getHintText("Login.AccountLogin.PasswordInput"));
        mIlPassword.setMaxLength(50);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            // The keyboard's action key submits the same account-and-password argument as the
            // button, but only when a click listener has been set. Returning false leaves the
            // editor's default action handling in place.
            mIlPassword.setFinishInputListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (mListener != null) {
                        try {
                            JSONObject argument = new JSONObject();
                            argument.put("account", mIlAccount.getText());
                            argument.put("password", mIlPassword.getText());
                            getInvocation("Login.AccountLogin.EnterGameButton").invoke(argument, null);
                        } catch (Exception e) {
                            ComboLog.e("账号登录", e);
                        }
                    }
                    return false;
                }
            });
        }
        ((LinearLayout.LayoutParams) mIlPassword.getLayoutParams()).topMargin = ScreenUtils.getDesignPx(getContext(),
                20);
        mIlPassword.requestLayout();
        // A failure to load the configured font is only logged, and the build carries on.
        try {
            Tools.createTypeface(getContext(), MDKConfig.getInstance().getFontsPath());
        } catch (Exception e) {
            LogUtils.d(e.getMessage());
        }
        // The password variation masks the typed characters.
        mIlPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(mIlPassword);
        setInputGameRes(mIlPassword);
        // The agreement row sits between the password field and the button, with a small top gap.
        ViewGroup uaLayout = initUserAgreementLayout(getContext());
        LinearLayout.LayoutParams uaParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        uaParams.topMargin = getPx(8);
        uaLayout.setLayoutParams(uaParams);
        root.addView(uaLayout);

        MainStyleButton btn = new MainStyleButton(getContext());
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getPx(78));
        // The gap above the button is 8 units when isAccount is true and 20 otherwise.
        btnParams.topMargin = getPx(MDKConfig.getInstance().getInitConfig().isAccount() ? 8 : 20);
        btn.setLayoutParams(btnParams);
        btn.setText(getText("Login.AccountLogin.EnterGameButton"));
        root.addView(btn);
        // The id lets click route this button to enterGame.
        btn.setId(ID_ENTER_GAME);
        btn.setOnClickListener(new TimeClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // Both field values are read at tap time; any JSON or invocation error is logged
                // under the login tag and swallowed, so a tap never crashes the view.
                try {
                    JSONObject argument = new JSONObject();
                    argument.put("account", mIlAccount.getText());
                    argument.put("password", mIlPassword.getText());
                    getInvocation("Login.AccountLogin.EnterGameButton").invoke(argument, null);
                } catch (Exception e) {
                    ComboLog.e("账号登录", e);
                }
            }
        });
        Drawable drawable = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("btn.png"));
        if (drawable != null) {
            btn.setBackgroundDrawable(drawable);
        }
        // Colour strings are parsed with str2Hex and cast to int, and only non-empty values are
        // applied; one cursor colour is shared by both inputs.
        if (gameResource != null) {
            String enterGameColor = gameResource.get("enterGameColor");
            if (!TextUtils.isEmpty(enterGameColor))
                btn.setTextColor((int) StringUtils.str2Hex(enterGameColor));

            String cursorColor = gameResource.get("cursorColor");
            if (!TextUtils.isEmpty(cursorColor)) {
                mIlAccount.setCursorColor((int) StringUtils.str2Hex(cursorColor));
                mIlPassword.setCursorColor((int) StringUtils.str2Hex(cursorColor));
            }
        }
        // When isTemple is true, neither the link row nor the login-type row is added, so the
        // button stays the last child.
        if (!MDKConfig.getInstance().getInitConfig().isTemple()) {
            if (MDKConfig.getInstance().getInitConfig().isAccount()) {
                // At this point root holds the account, password, agreement and button views (four
                // children), so index 4 − 2 = 2 places the link row right after the password
                // field.
                root.addView(createBottomView(getPx(15)), root.getChildCount() - 2);

                boolean isGuestVisible = getVisible("Login.AccountLogin.GuestLoginButton");
                // Guest-button visibility comes from the element configuration; the bottom colour
                // is an empty string when there is no style map, and the label is the phone-login
                // string.
                LoginTypeLayout viewSwitchAccount = new LoginTypeLayout(getContext(), isGuestVisible, null == gameResource ? "" : gameResource.get("bottomBtnColor"), MDKTools.getString("phone_login"));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = ScreenUtils.getDesignPx(getContext(), 25);
                viewSwitchAccount.setLayoutParams(params);
                root.addView(viewSwitchAccount);
                // Each login-type callback sends an empty JSON object to its own named invocation;
                // the phone callback goes to PhoneLoginButton.
                viewSwitchAccount.setTypeClickListener(new LoginTypeLayout.TypeClickListener() {
                    @Override
                    public void guest() {
                        getInvocation("Login.AccountLogin.GuestLoginButton").invoke(new JSONObject(), null);
                    }

                    @Override
                    public void mihoyo() {
                        getInvocation("Login.AccountLogin.PhoneLoginButton").invoke(new JSONObject(), null);
                    }

                    @Override
                    public void taptap() {
                        getInvocation("Login.AccountLogin.TapTapLoginButton").invoke(new JSONObject(), null);
                    }
                });
            } else {
                // Without isAccount, the link row is appended after the button with a larger
                // 35-unit gap.
                root.addView(createBottomView(getPx(35)));
            }

        }
        return root;
    }

    /**
     * Forgot-password is pinned to the right edge; the register group is added only when isUser is
     * false, and with no horizontal rule it sits at the left.
     */
    private RelativeLayout createBottomView(int marginTop) {
        RelativeLayout bottomLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llParam.topMargin = marginTop;
        bottomLayout.setLayoutParams(llParam);
        TextView forgetPwd = createForgetPwd();
        RelativeLayout.LayoutParams forgetParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        forgetParams.addRule(RelativeLayout.CENTER_VERTICAL);
        forgetParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        forgetPwd.setLayoutParams(forgetParams);
        bottomLayout.addView(forgetPwd);
        // Both children are centred vertically so the links line up despite their different
        // paddings.
        if (!MDKConfig.getInstance().getInitConfig().isUser()) {
            LinearLayout llRegister = createRegister();
            RelativeLayout.LayoutParams llRegisterParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            llRegisterParams.addRule(RelativeLayout.CENTER_VERTICAL);
            llRegister.setLayoutParams(llRegisterParams);
            bottomLayout.addView(llRegister);
        }
        return bottomLayout;
    }

    /**
     * Builds a horizontal pair: a "no account" tip followed by the tappable register text with id
     * ID_REGISTER.
     */
    private LinearLayout createRegister() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setBackgroundColor(0x00FFFFFF);
        TextView tvTips = new TextView(getContext());
        LinearLayout.LayoutParams tvTipsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvTipsParams.gravity = Gravity.CENTER_VERTICAL;
        tvTips.setGravity(15);
        // Uses the noAccountColor key when present, otherwise opaque grey.
        tvTips.setTextColor(gameResource != null && gameResource.get("noAccountColor") != null ? (int) StringUtils.str2Hex(gameResource.get("noAccountColor")) : 0xFF999999);
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_22()));
        tvTips.setText(getText("Login.AccountLogin.NoAccountTip"));
        tvTips.setLayoutParams(tvTipsParams);
        layout.addView(tvTips);

        TextView register = new TextView(getContext());
        LinearLayout.LayoutParams registerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        register.setText(getText("Login.AccountLogin.RegisterButton"));
        // The vertical padding of 15 units enlarges the tap area without moving the text.
        register.setPadding(0, getPx(15), 0, getPx(15));
        register.setLayoutParams(registerParams);
        register.setId(ID_REGISTER);
        // The registerColor key also colours the forgot-password link, so one setting styles both
        // links; the default is opaque blue.
        register.setTextColor(gameResource != null && gameResource.get("registerColor") != null ? (int) StringUtils.str2Hex(gameResource.get("registerColor")) : 0xFF00B2FF);
        register.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_22()));
        layout.addView(register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvocation("Login.AccountLogin.RegisterButton").invoke(new JSONObject(), null);
            }
        });
        return layout;
    }

    /**
     * Text size here goes through ScreenUtils.getDesignPx directly, unlike the register text,
     * which uses getPx.
     */
    private TextView createForgetPwd() {
        TextView tvForget = new TextView(getContext());
        tvForget.setBackgroundColor(0x00FFFFFF);
        tvForget.setText(getText("Login.AccountLogin.ForgetPasswordButton"));
        tvForget.setPadding(0, getPx(15), 0, getPx(15));
        tvForget.setId(ID_FORGET_PWD);
        tvForget.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(),
                Text.INSTANCE.getSIZE_22()));
        tvForget.setTextColor(gameResource != null && gameResource.get("registerColor") != null ? (int) StringUtils.str2Hex(gameResource.get("registerColor")) : 0xFF00B2FF);
        tvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvocation("Login.AccountLogin.ForgetPasswordButton").invoke(new JSONObject(), null);
            }
        });
        return tvForget;
    }

    /**
     * Assigns mUserAgreementCheck, so setAgreementCheck has no effect until this has run during
     * getContentView.
     */
    private ViewGroup initUserAgreementLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        mUserAgreementCheck = new ImageView(context);
        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(getPx(40), getPx(50));
        // The negative left padding shifts the icon toward the row's left edge inside its 40-by-50
        // box.
        mUserAgreementCheck.setPadding(-getPx(6), getPx(13), getPx(6), getPx(13));
        mUserAgreementCheck.setLayoutParams(checkParams);
        checkParams.gravity = Gravity.CENTER_VERTICAL;
        Drawable draSelected = DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/image" +
                "/mdk/normal/selected.png"), getPx(24), getPx(24));
        Drawable draNormal = DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/image/mdk" +
                "/normal/unselected.png"), getPx(24), getPx(24));
        // The state drawable shows the selected image when the view is selected, which, by the
        // inverted convention, means not agreed.
        mUserAgreementCheck.setImageDrawable(DrawableUtils.newSelectedDrawable(draSelected,
                draNormal));
        mUserAgreementCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is toggled first and the inverse is then reported; for example, an
                // agreed (unselected) box becomes selected on tap and sends checked=false.
                mUserAgreementCheck.setSelected(!mUserAgreementCheck.isSelected());
                try {
                    JSONObject argument = new JSONObject();
                    // the "selected" state means the agreement is not checked
                    argument.put("checked", !mUserAgreementCheck.isSelected());
                    getInvocation("Login.AccountLogin.UserAgreementCheckBox").invoke(argument, null);
                } catch (JSONException e) {
                }
            }
        });
        layout.addView(mUserAgreementCheck);
        // The starting state comes from the element configuration and is stored inverted, just
        // like later updates.
        boolean checked = getElementsManager().getElement("Login.AccountLogin.UserAgreementCheckBox").isChecked();
        mUserAgreementCheck.setSelected(!checked);
        String userAgreementName = MDKTools.getString("user_agreement_notice_ua");
        String privacyText = MDKTools.getString("user_agreement_notice_privacy");
        // The two names are formatted into the notice, and each span covers its name as located by
        // indexOf. For example, if the agreement name starts at index 9 and has 4 characters, its
        // span covers 9 to 13.
        String uaText = String.format(MDKTools.getString("user_agreement_notice"),
                userAgreementName, privacyText);
        SpannableString spanStr = new SpannableString(uaText);
        spanStr.setSpan(new UserAgreementView.TextClick() {
            @Override
            public void onClick(View widget) {
                getInvocation("Login.AccountLogin.UserAgreement").invoke(new JSONObject(), null);
            }
        }, uaText.indexOf(userAgreementName), uaText.indexOf(userAgreementName) + userAgreementName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new UserAgreementView.TextClick() {
            @Override
            public void onClick(View widget) {
                getInvocation("Login.AccountLogin.UserPrivacy").invoke(new JSONObject(), null);
            }
        }, uaText.indexOf(privacyText), uaText.indexOf(privacyText) + privacyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView uaTv = new TextView(context);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams.gravity = Gravity.CENTER_VERTICAL;
        uaTv.setPadding(0, getPx(8), 0, getPx(8));
        // Colour and size for the notice come from the current game-resource map, which is
        // separate from gameResource.
        Map<String, String> resource = MDKConfig.getInstance().getCurrentGameResource(this.getClass().getName());
        uaTv.setTextColor(resource.containsKey("uaTextColor") ? (int) StringUtils.str2Hex(resource.get("uaTextColor")) : 0xFFCCCCCC);
        int textSize = Text.INSTANCE.getSIZE_18();
        // textSize is parsed with a fallback, so a non-numeric value yields SIZE_18 rather than an
        // error.
        uaTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(resource.containsKey("textSize") ? MDKTools.string2IntSafely(resource.get("textSize"), textSize) : textSize));
        uaTv.setLayoutParams(tvParams);
        uaTv.setText(spanStr);
        // The transparent highlight hides the tap background on the links; LinkMovementMethod is
        // what lets the spans receive clicks.
        uaTv.setHighlightColor(ContextCompat.getColor(context, android.R.color.transparent));
        uaTv.setMovementMethod(LinkMovementMethod.getInstance());
        layout.addView(uaTv);
        return layout;
    }

    /**
     * Inverts the selected state; the checkbox must already exist.
     */
    public boolean isUserAgreementChecked() {
        return !mUserAgreementCheck.isSelected();
    }


    /**
     * Without a listener, the tap is logged and ignored; ids other than the three constants fall
     * through and do nothing.
     */
    public void click(View view) {
        int id = view.getId();
        if (mListener == null) {
            LogUtils.w("Listener is null when click startMMT or forget password," +
                    "and the id is " + id);
            return;
        }

        switch (id) {
            case ID_ENTER_GAME:
                mListener.enterGame(mIlAccount.getText(), mIlPassword.getText());
                break;
            case ID_FORGET_PWD:
                mListener.forgetPwd();
                break;
            case ID_REGISTER:
                mListener.register();
                break;
            default:
                break;
        }
    }

    /**
     * Styles an input only when a style map exists; if it is null, the input keeps its default
     * look, including the clear icon.
     */
    private void setInputGameRes(InputLayout inputLayout) {
        if (gameResource != null) {
            Drawable drawable = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("input_bg.png"));
            if (drawable != null) {
                inputLayout.setBackground(drawable);
            }

            String hintColor = gameResource.get("inputHintColor");
            if (!TextUtils.isEmpty(hintColor)) {
                inputLayout.setHintColor((int) StringUtils.str2Hex(hintColor));
            }

            String inputTextColor = gameResource.get("inputTextColor");
            if (!TextUtils.isEmpty(inputTextColor)) {
                inputLayout.setTextColor((int) StringUtils.str2Hex(inputTextColor));
            }

            String inputTextSize = gameResource.get("inputTextSize");
            if (!TextUtils.isEmpty(inputTextSize)) {
                // inputTextSize goes through Integer.parseInt, so a non-numeric value throws
                // NumberFormatException out of the build.
                inputLayout.setTextSize(getPx(Integer.parseInt(inputTextSize)));
            }

            inputLayout.setClearImage(Icon.getIconPath("sdk/image/mdk/normal/clear.png"));
        }
    }


    /**
     * Of these callbacks, click invokes only enterGame, forgetPwd and register; the others are not
     * called here.
     */
    public interface OnClickListener {

        void onPhone();

        void onGuest();

        void enterGame(String account, String password);

        void forgetPwd();

        void register();

        void onUserAgreementClick();

        void onUserPrivacyClick();

        void onTapTap(LoginResponse response);
    }

    @Override
    protected IElementsManager getElementsManager() {
        // Element state, such as the checkbox's starting value, is read from the elements manager
        // of the Login.AccountLogin interface event.
        return ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.AccountLogin").elementsManager();
    }
}
