/*
 * Singleton that drives the real-name flow on the replaceable UI. open stores the caller's
 * callback and type, registers the "Login.RealName" interface with its element handlers and shows
 * it. The confirm handler then hands the name and ID to NewRealNamePresenter. Closing goes through
 * a confirm dialog that can abandon the flow. callback delivers the result once and reports an
 * analytics event on success. Because mCallback and mRealType are single shared fields, each open
 * replaces whatever an earlier call left there.
 */
package com.landaRen.sdk.platform.module.realname;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.platform.CommonUIManager;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.callback.RealNameCallback;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.landaRen.sdk.platform.module.web.WebActivity;
import com.landaRen.sdk.platform.module.web.WebManager;
import com.landaRen.support.utils.ActivityManager;
import com.landaRen.support.utils.PreferenceTools;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent;
import com.landaren.combo.plugin.ui.ComboElementFactory;
import com.landaren.combo.plugin.ui.IElementsManager;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public class RealNameManager {

    /**
     * These types are passed to open and kept in mRealType; reportSuccess maps every one except
     * TYPE_TAPTAP to an event name.
     */
    public static final int TYPE_LOGIN = 1;
    public static final int TYPE_REGISTER = 2;
    public static final int TYPE_BIND = 3;
    public static final int TYPE_PAY = 4;
    public static final int TYPE_TAPTAP = 5;
    /**
     * One-shot: callback clears it after notifying, so a second callback call reaches no listener.
     */
    private RealNameCallback mCallback;
    public int mRealType = TYPE_LOGIN;

    /**
     * The instance lives in the Inner holder class, so JVM class initialization creates it on
     * first use without explicit locking.
     */
    public static RealNameManager getInstance() {
        return RealNameManager.Inner.INSTANCE;
    }

    public void open(boolean isLoginCallback, String closeNotice, String closeLeftBtn, RealNameCallback callback, int type) {
        // The convenience overloads all end in the seven-argument open. Unless given, backModel is
        // empty, backIntent is null, both close texts are empty and isLoginCallback is true.
        open("", null, closeNotice, closeLeftBtn, isLoginCallback, callback, type);
    }

    public void open(int type) {
        open(null, type);
    }

    public void open(RealNameCallback callback, int type) {
        open("", null, callback, type);
    }

    public void open(String backModel, Intent backIntent, int type) {
        open(backModel, backIntent, null, type);
    }

    public void open(String backModel, Intent backIntent, RealNameCallback callback, int type) {
        open(backModel, backIntent, "", "", true, callback, type);
    }

    /**
     * @param backModel      成功或关闭实名认证后返回的页的key
     */
    public void open(final String backModel, final Intent backIntent, final String closeNotice, final String closeLeftBtn,
                     final boolean isLoginCallback, RealNameCallback callback, int realType) {

        // Stored before the UI is built, so callback and reportSuccess later see this call's
        // listener and type.
        mCallback = callback;
        mRealType = realType;

        BaseActivityComboUIEvent event = new BaseActivityComboUIEvent<NewRealNamePresenter>("Login.RealName") {
            @Override
            public NewRealNamePresenter getLifecyclePresenter() {
                // Every call builds a new presenter carrying the interface id, the login-callback
                // flag and the back model.
                return new NewRealNamePresenter(getInterfaceId(), isLoginCallback, backModel);
            }

            @Override
            public void show() {
                Intent intent = new Intent(MDKConfig.getInstance().getActivity(), SdkActivity.class);
                intent.putExtra("model", NewRealNameActivity.class.getName());
                // The back model and the back intent's extras, such as uid and token, travel only
                // together. With an empty back model the intent carries neither, so
                // NewRealNameActivity reads null uid and token.
                if (!TextUtils.isEmpty(backModel)) {
                    intent.putExtra("back_model", backModel);
                    if (backIntent != null) intent.putExtras(backIntent);
                }
                if (!TextUtils.isEmpty(closeNotice)) intent.putExtra("realname_close_notice", closeNotice);
                if (!TextUtils.isEmpty(closeLeftBtn)) intent.putExtra("realname_close_left_btn", closeLeftBtn);
                intent.putExtra("is_login_callback", isLoginCallback);
                // With CLEAR_TOP, a running SdkActivity in the task drops the activities above it
                // rather than having another copy stacked on them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                MDKConfig.getInstance().getActivity().startActivity(intent);
            }

            @Override
            public void closeActivity(Activity activity) {
                activity.finish();
            }
        };

        // Registering the event returns the manager for this interface's elements. Every element
        // below is registered before showUserInterface runs, and NewRealNameActivity looks up the
        // title element by its id.
        IElementsManager elementsManager = ReplaceableUIManager.INSTANCE.registerDefaultInterfaceImpl(event);

        elementsManager.registerElement(ComboElementFactory.INSTANCE.baseElement("Login.RealName.ConfirmButton", new Function2<JSONObject, INormalCallback, Unit>() {
            @Override
            public Unit invoke(JSONObject input, INormalCallback iNormalCallback) {
                try {
                    // uid and token come from the back intent when one was passed and stay null
                    // otherwise; verify receives them as they are.
                    String uid = null;
                    String token = null;
                    if (backIntent != null) {
                        uid = backIntent.getStringExtra("uid");
                        token = backIntent.getStringExtra("token");
                    }
                    // optString returns an empty string for a missing key, so absent fields reach
                    // verify as "" rather than null.
                    String name = input.optString("name");
                    String identity = input.optString("identity");

                    ((NewRealNamePresenter) event.getLifecyclePresenter()).verify(name, identity, uid, token);
                } catch (Exception e) {
                    // Any exception while reading the input or starting verification is only
                    // logged; the handler returns normally and the form stays open.
                    ComboLog.e("realname verify param err:", e);
                }
                return null;
            }
        }, MDKTools.getString("realname_button_finish"), true, null));

        elementsManager.registerElement(ComboElementFactory.INSTANCE.baseElement("Login.RealName.BackButton", new Function2<JSONObject, INormalCallback, Unit>() {
            @Override
            public Unit invoke(JSONObject input, INormalCallback notifyer) {
                // The back button never closes the screen directly; it opens a confirm dialog,
                // using the formatted default notice when the caller gave none.
                showRealNameConfirm(TextUtils.isEmpty(closeNotice) ?
                                String.format(MDKTools.getString("realname_close_notice"), MDKTools.getString("login")) : closeNotice,
                        closeLeftBtn, isLoginCallback, backModel);
                return null;
            }
        }, "", true, null));

        elementsManager.registerElement(ComboElementFactory.INSTANCE.baseElement("Login.RealName.HelpButton", new Function2<JSONObject, INormalCallback, Unit>() {
            @Override
            public Unit invoke(JSONObject input, INormalCallback notifyer) {
                // Help opens the real-name question page in the SDK web view with the account
                // type.
                WebManager.getInstance().load(MdkDomain.getWebRealNameQuestion(), null, null, WebActivity.TYPE_ACCOUNT, "", false);
                return null;
            }
        }, "", true, null));

        // The remaining elements only supply texts, and their handlers do nothing. The title text
        // is what NewRealNameActivity uses for its layout. The two inputs pass an empty text and
        // put their string in the last argument instead.
        elementsManager.registerElement(ComboElementFactory.INSTANCE.baseElement("Login.RealName.Title", new Function2<JSONObject, INormalCallback, Unit>() {
            @Override
            public Unit invoke(JSONObject input, INormalCallback iNormalCallback) {
                return null;
            }
        }, MDKTools.getString("title_realname"), true, null));

        elementsManager.registerElement(ComboElementFactory.INSTANCE.baseElement("Login.RealName.Notice", new Function2<JSONObject, INormalCallback, Unit>() {
            @Override
            public Unit invoke(JSONObject input, INormalCallback iNormalCallback) {
                return null;
            }
        }, MDKTools.getString("realname_notice"), true, null));

        elementsManager.registerElement(ComboElementFactory.INSTANCE.baseElement("Login.RealName.NameTip", new Function2<JSONObject, INormalCallback, Unit>() {
            @Override
            public Unit invoke(JSONObject input, INormalCallback iNormalCallback) {
                return null;
            }
        }, MDKTools.getString("realname_account_notice"), true, null));

        elementsManager.registerElement(ComboElementFactory.INSTANCE.baseElement("Login.RealName.IDTip", new Function2<JSONObject, INormalCallback, Unit>() {
            @Override
            public Unit invoke(JSONObject input, INormalCallback iNormalCallback) {
                return null;
            }
        }, MDKTools.getString("realname_number_notice"), true, null));

        elementsManager.registerElement(ComboElementFactory.INSTANCE.baseElement("Login.RealName.NameInput", new Function2<JSONObject, INormalCallback, Unit>() {
            @Override
            public Unit invoke(JSONObject input, INormalCallback iNormalCallback) {
                return null;
            }
        }, "", true, MDKTools.getString("realname_account")));

        elementsManager.registerElement(ComboElementFactory.INSTANCE.baseElement("Login.RealName.IDInput", new Function2<JSONObject, INormalCallback, Unit>() {
            @Override
            public Unit invoke(JSONObject input, INormalCallback iNormalCallback) {
                return null;
            }
        }, "", true, MDKTools.getString("realname_number")));

        ReplaceableUIManager.INSTANCE.showUserInterface("Login.RealName");

    }

    /**
     * Missing texts fall back to resource strings. The notice becomes "delete_account_notice" and
     * the left button "cancel". The right button becomes "realname_continue", or "delete_ensure"
     * when that string is empty.
     */
    private void showRealNameConfirm(String text, String leftButton, Boolean isLoginCallback, String backModel) {

        text = TextUtils.isEmpty(text) ? MDKTools.getString("delete_account_notice") : text;
        leftButton = TextUtils.isEmpty(leftButton) ? MDKTools.getString("cancel") : leftButton;
        String rightButton = TextUtils.isEmpty(MDKTools.getString("realname_continue")) ?
                MDKTools.getString("delete_ensure") : MDKTools.getString("realname_continue");

        CommonUIManager.IConfirmAction action = new CommonUIManager.IConfirmAction() {
            @Override
            public void onBackPressed() {
                ReplaceableUIManager.INSTANCE.closeUserInterface("Common.Confirm");
            }

            @Override
            public void onLeftButtonClick(JSONObject input, INormalCallback notifyer) {
                // The left button abandons real-name: the pending callback gets a failure before
                // any UI is closed.
                RealNameManager.getInstance().callback(false);
                // Outside the login flow, all tracked activities are cleared.
                if (!isLoginCallback) {
                    ActivityManager.getInstance().clear();
                }

                // The "login_status" preference is set to true, and then both the dialog and the
                // real-name interface close. With no back model, the login UI is shown again.
                PreferenceTools.saveBoolean(MDKConfig.getInstance().getActivity(), "login_status", true);
                ReplaceableUIManager.INSTANCE.closeUserInterface("Common.Confirm");
                ReplaceableUIManager.INSTANCE.closeUserInterface("Login.RealName");
                if (TextUtils.isEmpty(backModel)) {
                    LoginManager.getInstance().showLoginUI();
                }
            }

            @Override
            public void onRightButtonClick(JSONObject input, INormalCallback notifyer) {
                // The right button continues real-name: only the dialog closes and the form stays
                // open.
                ReplaceableUIManager.INSTANCE.closeUserInterface("Common.Confirm");
            }
        };

        CommonUIManager.INSTANCE.showDefaultConfirm(
                text,
                leftButton,
                rightButton,
                action
        );
    }

    /**
     * Older dialog used by RealNameActivity; TwoBottomBtnDialog.LEFT abandons the flow, and every
     * other button type is ignored here.
     */
    @Deprecated
    public void showTips(SdkActivity activity,
                         String backModel,
                         boolean isLoginCallback,
                         String closeNotice,
                         String closeLeftBtn,
                         Intent backIntent) {
        new TwoBottomBtnDialog(activity, new TwoBottomBtnDialog.OnClick() {
            @Override
            public void onClick(int type) {
                switch (type) {
                    case TwoBottomBtnDialog.LEFT:
                        getInstance().callback(false);
                        // Outside the login flow it clears all tracked activities and stops. In
                        // the login flow it either reopens the login UI or, with a back model,
                        // closes the screen through the code path so the back model is shown.
                        if (!isLoginCallback) {
                            ActivityManager.getInstance().clear();
                            return;
                        }
                        if (TextUtils.isEmpty(backModel)) {
                            LoginManager.getInstance().showLoginUI();
                        } else {
                            activity.onCodeBackPressed(true);
                        }
                        break;
                    default:
                        break;
                }
            }
        }, closeNotice, closeLeftBtn, MDKTools.getString("realname_continue")).show();
    }

    /**
     * The analytics event is sent on every successful call, while the listener is notified at most
     * once per open because it is cleared afterwards.
     */
    public void callback(boolean isSuccess) {
        if (isSuccess) {
            reportSuccess();
        }
        if (mCallback != null) {
            if (isSuccess) {
                mCallback.onSuccess();
            } else {
                mCallback.onFailed();
            }
            mCallback = null;
        }
    }

    private void reportSuccess() {
        // Example: open(..., TYPE_PAY) followed by callback(true) reports "idcard_pay_success".
        // TYPE_TAPTAP or any other value leaves the name empty, and it is still passed to
        // analysisReport.
        String eventName = "";
        switch (mRealType) {
            case TYPE_BIND:
                eventName = "idcard_bind_success";
                break;
            case TYPE_LOGIN:
                eventName = "idcard_login_success";
                break;
            case TYPE_PAY:
                eventName = "idcard_pay_success";
                break;
            case TYPE_REGISTER:
                eventName = "idcard_signin_success";
                break;
        }
        MDKTools.analysisReport(eventName);
    }

    private static class Inner {
        private static final RealNameManager INSTANCE = new RealNameManager();
    }
}
