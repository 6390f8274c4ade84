/*
 * Drives the SDK's login flow: login picks between a cloud-game pass-through, silent
 * username/password login, automatic login with a stored or cached token, the stored-account
 * picker, and the phone or account login screens. The phone and account screens are rebuilt on
 * every opening by registering a UI event and its named elements with ReplaceableUIManager, whose
 * handlers call back into this singleton or into per-screen presenters. Every path ends in
 * loginResult, loginFailed or loginCancel, which report to the LoginCallback kept from the latest
 * login, phoneLogin or accountLogin call. The login_status preference and the cached old
 * auto-login triple carry state between launches, and checkUserState refreshes the current account
 * from the server.
 */
package com.landaRen.sdk.platform.module.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torvinor.module.platform.CommonUIManager;
import com.torvinor.module.platform.TokenInvalidAction;
import com.torvinor.module.platform.trace.MDKTracker;
import com.torvinor.support.base.KibanaDataReport;
import com.torvinor.support.base.info.SDKInfo;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.callback.CheckUserStateCallback;
import com.landaRen.sdk.platform.callback.IMiHoYoSDKNotifyCallback;
import com.landaRen.sdk.platform.callback.LoginCallback;
import com.landaRen.sdk.platform.common.third.TapTapManager;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.HttpUtils;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.entity.LoginEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.module.init.InitManager;
import com.landaRen.sdk.platform.module.other.GuestBindTipsManager;
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager;
import com.landaRen.sdk.platform.module.realname.RealNameManager;
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity;
import com.landaRen.sdk.platform.module.register.RegisterManager;
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity;
import com.landaRen.sdk.platform.module.web.WebManager;
import com.landaRen.support.http.APIException;
import com.landaRen.support.http.SimpleCallback;
import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.PreferenceTools;
import com.landaRen.support.utils.RSAUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;
import com.landaren.combo.interf.INormalCallback;
import com.landaren.combo.plugin.ui.AbstractComboUIEvent;
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent;
import com.landaren.combo.plugin.ui.BridgeProxyUIEvent;
import com.landaren.combo.plugin.ui.ComboElement;
import com.landaren.combo.plugin.ui.ComboElementFactory;
import com.landaren.combo.plugin.ui.DefaultElementsManager;
import com.landaren.combo.plugin.ui.IActivityLikeListener;
import com.landaren.combo.plugin.ui.IUILifecycle;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;
import com.landaren.combo.support.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance holds all login state, so every screen, presenter and callback built
 * here reads and writes the same fields.
 */
public class LoginManager {

  /**
   * Set to true only on the paths in login that reach the stored-account or cached-token checks,
   * and back to false in loginResult; loginFailed and loginCancel leave it unchanged.
   */
  public boolean logining;

  /**
   * Compared with Account.TYPE_PHONE and Account.TYPE_ACCOUNT to decide whether account prefills
   * the phone number or the account name input; clearAccount sets it to 0.
   */
  public int type;

  /**
   * Text used to prefill the login form chosen by type; null or the wrong type leaves the inputs
   * empty.
   */
  public String account;

  /**
   * Receives every result; login replaces it after its checks pass, phoneLogin and accountLogin
   * replace it only when given a non-null callback, so passing null keeps the one already held.
   */
  private LoginCallback mCallback;

  /**
   * Bound to the main looper, so the delayed onSuccess in loginResult always runs on the UI thread
   * whatever thread the result arrived on.
   */
  private Handler mMainHandler;

  /**
   * The three old auto-login values are used only together: login starts a token login only when
   * all three pass the StringUtils.isEmpty check, and setOldAutoLogin and the preference cache
   * fill them as a set.
   */
  private String oldAutoUid;
  private String oldAutoToken;
  private String oldAutoAccount;
  /**
   * When both are non-empty, login skips all UI and goes straight to loginByAccount; volatile
   * makes a write from another thread visible to the next login call.
   */
  public volatile String autoUsername, autoPassword;

  /**
   * Set by loginWithCloudGame and cleared by logoutWithCloudGame; while true, login reports the
   * current account without any UI and the flag is passed to onSuccess.
   */
  private boolean flagVerifyAccount = false;
  /**
   * Registration order is kept and duplicates, judged by equals, are refused; getNotifyCallbacks
   * hands out this same list rather than a copy.
   */
  private List<IMiHoYoSDKNotifyCallback> mNotifyCallbacks;

  /**
   * The holder class is initialized on the first call, so the constructor runs once and every
   * caller gets the same instance.
   */
  public static LoginManager getInstance() {
    return Inner.INSTANCE;
  }

  /**
   * Private so that Inner.INSTANCE is the only instance; the handler is created here so it is
   * never null when loginResult posts to it.
   */
  private LoginManager() {
    mNotifyCallbacks = new ArrayList<>();
    mMainHandler = new Handler(Looper.getMainLooper());
  }

  private static class Inner {

    private static final LoginManager INSTANCE = new LoginManager();
  }

  /**
   * Adding the same callback twice has no effect, so it is notified once.
   */
  public void registerMiHoYoNotifyCallback(IMiHoYoSDKNotifyCallback mMiHoYoNotifyCallback) {
    if (!mNotifyCallbacks.contains(mMiHoYoNotifyCallback)) {
      mNotifyCallbacks.add(mMiHoYoNotifyCallback);
    }
  }

  public void unregisterMiHoYoNotifyCallback(
      IMiHoYoSDKNotifyCallback mMiHoYoNotifyCallback) {
    // Removing a callback that was never registered does nothing.
    mNotifyCallbacks.remove(mMiHoYoNotifyCallback);
  }

  public void loginWithCloudGame() {
    flagVerifyAccount = true;
  }

  public void logoutWithCloudGame() {
    flagVerifyAccount = false;
  }

  public void login(LoginCallback mCallback) {
    if (mCallback == null) {
      LogUtils.w("Game calls login but the callback is null.Game should check please!");
      return;
    }
    // Runs before the init checks, so the common UI events are registered even when this call
    // fails straight away.
    CommonUIManager.INSTANCE.registerCommonUIEvents();
    // Both early failures use Integer.MAX_VALUE and return before mCallback is stored, so later
    // results still go to whichever callback was held before.
    if (!InitManager.getInstance().isInit()) {
      mCallback.onFailed(Integer.MAX_VALUE, "please init first");
      return;
    }
    if (MDKTools.isActivityEmpty()) {
      mCallback.onFailed(Integer.MAX_VALUE, "please init first");
      return;
    }
    this.mCallback = mCallback;
    // Cloud-game path: the current account's uid and token are reported at once, and an empty
    // token makes the result a guest login, e.g. token "" gives isGuest true.
    if (flagVerifyAccount) {
      // redirect from cloud game modular.
      String token = MDKConfig.getInstance().getCurrentAccount().getToken();
      loginResult(MDKConfig.getInstance().getCurrentAccount().getUid(),
          token,
          TextUtils.isEmpty(token));
      return;
    } else if (!TextUtils.isEmpty(autoUsername) && !TextUtils.isEmpty(autoPassword)) {
      loginByAccount(autoUsername, autoPassword);
      return;
    }
    // The first stored account decides between automatic login and the account picker below; the
    // login_status value read next picks which of the two.
    Account firstAccount = DBManager.getInstance().getFirst();

    logining = true;
    final boolean loginStatus = PreferenceTools.getBoolean(MDKConfig.getInstance().getActivity(),
        "login_status");
    if (firstAccount != null) {
      if (!loginStatus) {
        autoLogin();
      } else {
        selectUi();
      }
      // 保存了默认的账号之后，就无论如何都进行自动登录，或者展示登录选择界面。
      return;
    }

    // 未设置旧版自动登录信息时，尝试从本地缓存中读取。
    if (StringUtils.isEmpty(oldAutoToken, oldAutoUid, oldAutoAccount)
        && !MDKTools.isActivityEmpty()) {
      String autoLogJson = PreferenceTools.getString(MDKConfig.getInstance().getActivity(),
          "mdk_old_auto_login");
      if (!TextUtils.isEmpty(autoLogJson)) {
        try {
          JSONObject object = new JSONObject(autoLogJson);
          // optString yields an empty string for a missing key, so a cached object without uid,
          // for example, fails the check and leaves the fields untouched.
          String token = object.optString("token");
          String uid = object.optString("uid");
          String username = object.optString("username");
          if (!StringUtils.isEmpty(token, uid, username)) {
            oldAutoToken = token;
            oldAutoUid = uid;
            oldAutoAccount = username;
          }
        } catch (JSONException e) {
          LogUtils.w(e);
        }
      }
    }

    if (!StringUtils.isEmpty(oldAutoUid, oldAutoToken, oldAutoAccount)) {
      // The stored order is token, uid, account, which matches the autoLogin(token, uid, account)
      // parameters; the presenter inside takes uid before token.
      autoLogin(oldAutoToken, oldAutoUid, oldAutoAccount);
      return;
    }

    if (flagVerifyAccount && SDKInfo.INSTANCE.getClientType() == 8) {
      // 非预期上报.
      Map<String, Object> map = new HashMap<>();
      map.put("error_type", "unexpected");
      map.put("flag_verify", flagVerifyAccount);
      map.put("login_status", loginStatus);
      map.put("auto_username", autoUsername);
      map.put("auto_password", TextUtils.isEmpty(autoPassword) ? autoPassword : "******");
      KibanaDataReport.Companion.getInstance().report(map);
      ToastUtils.show("登陆状态异常，请退出到主界面重试");

      loginFailed(-100, "云游戏非预期登陆出现");
      return;
    }

    // Without a stored account or cached token, the init config picks the form: any config that is
    // not normal gets the account form, the normal one gets the phone form.
    if (!MDKConfig.getInstance().getInitConfig().isNormal()) {
      accountLogin(null);
    } else {
      phoneLogin(mCallback);
    }
  }

  /**
   * Builds a new presenter, UI event and element set on each call, then shows the screen; the
   * registration must come before getInterfaceEvent and showUserInterface, which look the screen
   * up by its id.
   */
  public void phoneLogin(LoginCallback callback) {
    if (callback != null) {
      mCallback = callback;
    }

    NewPhoneLoginPresenter presenter = new NewPhoneLoginPresenter(
        "Login.PhoneLogin");

    // show starts SdkActivity with the screen's class name in the model extra;
    // FLAG_ACTIVITY_NEW_TASK lets it start from the configured activity context.
    final BaseActivityComboUIEvent phoneLogin = new BaseActivityComboUIEvent<NewPhoneLoginPresenter>(
        "Login.PhoneLogin") {
      @Override
      public NewPhoneLoginPresenter getLifecyclePresenter() {
        return presenter;
      }

      @Override
      public void show() {
        Intent intent = new Intent(MDKConfig.getInstance().getActivity(),
            SdkActivity.class);
        intent.putExtra("model", "com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MDKConfig.getInstance().getActivity().startActivity(intent);
      }

      @Override
      public void closeActivity(Activity activity) {
        activity.finish();
      }
    };
    // Back closes the screen by id, destroying it unchecks the agreement box so the next showing
    // starts unchecked, and activity results go to TapTapManager for its login result.
    phoneLogin.registerActivityLikeListener(new IActivityLikeListener() {
      @Override
      public void onBackPressed() {
        ReplaceableUIManager.INSTANCE
            .closeUserInterface("Login.PhoneLogin");
      }

      @Override
      public void onDestroyed() {
        // 手机登录页面被销毁时将协议勾选恢复为false。
        phoneLogin.elementsManager()
            .getElement("Login.PhoneLogin.UserAgreementCheckBox")
            .setChecked(false);
      }

      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TapTapManager.Companion.getInstance()
            .onActivityResult(requestCode, resultCode, data);
      }
    });

    ReplaceableUIManager.INSTANCE
        .registerDefaultInterfaceImpl(phoneLogin);

    // The event returned here may differ from phoneLogin, as the BridgeProxyUIEvent test in
    // registerPluginUI shows, so elements are registered on whatever event the id resolves to
    // while presenter calls go through phoneLogin.
    AbstractComboUIEvent defaultUiEvent = ReplaceableUIManager.INSTANCE
        .getInterfaceEvent(
            "Login.PhoneLogin");

    // The back button has a no-op handler and its boolean argument is false; of the other
    // elements, only the guest and TapTap buttons take that boolean from the init config.
    ComboElement backButton = ComboElementFactory.INSTANCE.baseElement(
        "Login.PhoneLogin.BackButton",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            return null;
          }
        }, "", false, null);
    defaultUiEvent.elementsManager()
        .registerElement(backButton);

    ComboElement closeButton = ComboElementFactory.INSTANCE.baseElement(
        "Login.PhoneLogin.CloseButton",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            ReplaceableUIManager.INSTANCE
                .closeUserInterface("Login.PhoneLogin");
            return null;
          }
        }, "", true, null);
    defaultUiEvent.elementsManager()
        .registerElement(closeButton);

    ComboElement zoneTip = ComboElementFactory.INSTANCE.baseElement(
        "Login.PhoneLogin.ZoneTip",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            return null;
          }
        }, "+86", true, null);
    defaultUiEvent.elementsManager()
        .registerElement(zoneTip);

    // Prefill only applies when the last remembered account was a phone one, e.g. type
    // Account.TYPE_PHONE with account set puts that number in the input, any other type leaves it
    // empty.
    final String phoneNumber = getInstance().type == Account.TYPE_PHONE ? getInstance().account : "";
    ComboElement phoneNumberInput = ComboElementFactory.INSTANCE.baseElement(
        "Login.PhoneLogin.PhoneNumberInput",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            return null;
          }
        }, phoneNumber, true, MDKTools.getString("input_phone_number"));
    defaultUiEvent.elementsManager()
        .registerElement(phoneNumberInput);

    ComboElement captchaInput = ComboElementFactory.INSTANCE.baseElement(
        "Login.PhoneLogin.CaptchaInput",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            return null;
          }
        }, "", true, MDKTools.getString("input_code_number"));
    defaultUiEvent.elementsManager()
        .registerElement(captchaInput);

    ComboElement getCaptchaButton = ComboElementFactory.INSTANCE.baseElement(
        "Login.PhoneLogin.GetCaptchaButton",
        new Function2<JSONObject, INormalCallback, Unit>() {
          // The presenter sends the code request from the form params; on success the caller's
          // INormalCallback gets an empty string and the button is relabelled, on failure only a
          // trace is recorded.
          public Unit invoke(JSONObject params, INormalCallback callback) {
            ((NewPhoneLoginPresenter) phoneLogin.getLifecyclePresenter()).getCaptcha(params,
                new NewPhoneLoginPresenter.IPhoneCaptchaCallback() {
                  @Override
                  public void onSuccess() {
                    MDKTracker.traceLogin(1, 3);
                    callback.onSuccess("");
                    // 将按钮文案改为重新获取验证码
                    AbstractComboUIEvent<? extends IUILifecycle> event = ReplaceableUIManager.INSTANCE
                        .getInterfaceEvent("Login.PhoneLogin");
                    ComboElement button = event.elementsManager()
                        .getElement("Login.PhoneLogin.GetCaptchaButton");
                    button.setText(MDKTools.getString("input_re_get_code"));
                    List<ComboElement> elements = new ArrayList<>();
                    elements.add(button);
                    event.updateUI(elements);
                  }

                  @Override
                  public void onFailed() {
                    MDKTracker.traceLogin(1, 4);
                  }
                });
            return null;
          }
        }, MDKTools.getString("input_get_code"), true, "");
    defaultUiEvent.elementsManager()
        .registerElement(getCaptchaButton);

    ComboElement agreementCheckbox = ComboElementFactory.INSTANCE.baseElement(
        "Login.PhoneLogin.UserAgreementCheckBox",
        new Function2<JSONObject, INormalCallback, Unit>() {
          // Expects a boolean "checked" in params; if it is missing or not a boolean the
          // JSONException is swallowed and the box keeps its state.
          public Unit invoke(JSONObject params, INormalCallback callback) {
            try {
              defaultUiEvent.elementsManager()
                  .getElement("Login.PhoneLogin.UserAgreementCheckBox")
                  .setChecked(params.getBoolean("checked"));
            } catch (JSONException exception) {
              // ignored.
            }
            return null;
          }
        }, "", true, null, 0L);
    defaultUiEvent.elementsManager()
        .registerElement(agreementCheckbox);

    ComboElement agreementTip = ComboElementFactory.INSTANCE.baseElement(
        "Login.PhoneLogin.UserAgreementTip",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            return null;
          }
        }, MDKTools.getString("user_agreement_notice"), true, null);
    defaultUiEvent.elementsManager()
        .registerElement(agreementTip);

    ComboElement agreementElement = ComboElementFactory.INSTANCE.baseElement(
        "Login.PhoneLogin.UserAgreement",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            // Opens the user agreement page through WebManager, titled with the user_agreement
            // string.
            WebManager.getInstance()
                .load(MdkDomain.getUserAgreement(), "", null,
                    2,
                    MDKTools.getString("user_agreement"), false);
            return null;
          }
        }, MDKTools.getString("user_agreement_notice_ua"), true, null);
    defaultUiEvent.elementsManager()
        .registerElement(agreementElement);

    ComboElement privateElement = ComboElementFactory.INSTANCE.baseElement(
        "Login.PhoneLogin.UserPrivacy",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            // Same as the agreement link, but opens the privacy page with the privacy title.
            WebManager.getInstance()
                .load(MdkDomain.getPrivacyAgreement(), "", null,
                    2,
                    MDKTools.getString("privacy"), false);
            return null;
          }
        }, MDKTools.getString("user_agreement_notice_privacy"), true, null);
    defaultUiEvent.elementsManager()
        .registerElement(privateElement);

    ComboElement guestLogin = ComboElementFactory.INSTANCE.baseElement(
        "Login.PhoneLogin.GuestLoginButton",
        new Function2<JSONObject, INormalCallback, Unit>() {
          // Guest login is refused with a toast until the agreement box is checked; otherwise it
          // shows the guest binding tips with normal set to true and an empty message.
          public Unit invoke(JSONObject params, INormalCallback callback) {
            if (!defaultUiEvent.elementsManager()
                .getElement(
                    "Login.PhoneLogin.UserAgreementCheckBox")
                .isChecked()) {
              ReplaceableUIManager.INSTANCE
                  .showToast(MDKTools.getString("read_user_agreement_first"));
              return null;
            }
            LoginManager.getInstance().showBindAccountTips(true);
            return null;
          }
        }, MDKTools.getString("fast_game"),
        MDKConfig.getInstance().getInitConfig().hasGuest(), null);
    defaultUiEvent.elementsManager()
        .registerElement(guestLogin);

    ComboElement accountLogin = ComboElementFactory.INSTANCE.baseElement(
        "Login.PhoneLogin.AccountLoginButton",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            // Opens the account form first, keeping the current callback, and only then closes the
            // phone screen.
            LoginManager.this.accountLogin(null);
            defaultUiEvent.closeUI();
            return null;
          }
        }, MDKTools.getString("account_login"), true, null);
    defaultUiEvent.elementsManager()
        .registerElement(accountLogin);

    ComboElement taptapLogin = ComboElementFactory.INSTANCE.baseElement(
        "Login.PhoneLogin.TapTapLoginButton",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            // Same agreement gate as guest login, after which the presenter starts TapTap login.
            if (!defaultUiEvent.elementsManager()
                .getElement(
                    "Login.PhoneLogin.UserAgreementCheckBox")
                .isChecked()) {
              ReplaceableUIManager.INSTANCE
                  .showToast(MDKTools.getString("read_user_agreement_first"));
              return null;
            }
            ((NewPhoneLoginPresenter) phoneLogin.getLifecyclePresenter()).tapTapLogin();
            return null;
          }
        }, MDKTools.getString("tap_tap"),
        MDKConfig.getInstance().getInitConfig().hasTapTap(), null);
    defaultUiEvent.elementsManager()
        .registerElement(taptapLogin);

    ComboElement phoneEnterGame = ComboElementFactory.INSTANCE.baseElement(
        "Login.PhoneLogin.EnterGameButton",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            // Hands the form params to the presenter with false as the second argument; the
            // outcome here only records traces, and the result reaches mCallback through the
            // presenter.
            MDKTracker.traceLogin(1, 5);
            ((NewPhoneLoginPresenter) phoneLogin.getLifecyclePresenter()).login(params,
                false, new NewPhoneLoginPresenter.IPhoneLoginCallback() {
                  @Override
                  public void onSuccess() {
                    MDKTracker.traceLogin(1, 6);
                  }

                  @Override
                  public void onFailed() {
                    MDKTracker.traceLogin(1, 7);
                  }
                });
            return null;
          }
        }, MDKTools.getString("enter_game"), true, null);
    defaultUiEvent.elementsManager()
        .registerElement(phoneEnterGame);

    // Shown only after every element is registered, so the screen has its full element set when it
    // appears.
    ReplaceableUIManager.INSTANCE
        .showUserInterface("Login.PhoneLogin");
  }

  /**
   * The account form is rebuilt each time it is shown, so the back-button and prefill values
   * reflect the stored accounts and config at that moment.
   */
  public void accountLogin(LoginCallback callback) {

    if (callback != null) {
      mCallback = callback;
    }
    registerPluginUI();

    ReplaceableUIManager.INSTANCE
        .showUserInterface("Login.AccountLogin");
  }

  /**
   * Registers the account-login UI event and its elements without showing them; accountLogin and
   * goLogin show it afterwards.
   */
  protected void registerPluginUI() {
    NewAccountLoginPresenter presenter = new NewAccountLoginPresenter(
        "Login.AccountLogin");

    final BaseActivityComboUIEvent accountLogin = new BaseActivityComboUIEvent<NewAccountLoginPresenter>(
        "Login.AccountLogin") {
      @Override
      public NewAccountLoginPresenter getLifecyclePresenter() {
        return presenter;
      }

      @Override
      public void show() {
        Intent intent = new Intent(MDKConfig.getInstance().getActivity(),
            SdkActivity.class);
        intent.putExtra("model", NewAccountLoginActivity.class.getName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MDKConfig.getInstance().getActivity().startActivity(intent);
      }

      @Override
      public void closeActivity(Activity activity) {
        activity.finish();
      }
    };
    accountLogin.registerActivityLikeListener(new IActivityLikeListener() {
      @Override
      public void onBackPressed() {
        // Back goes to the phone form under the normal config and to the account picker otherwise,
        // then closes this screen; with no stored non-TapTap account the picker is skipped and the
        // screen just closes.
        if (MDKConfig.getInstance().getInitConfig().isNormal()) {
          LoginManager.getInstance().phoneLogin(null);
        } else {
          backSelectUi();
        }

        ReplaceableUIManager.INSTANCE
            .closeUserInterface("Login.AccountLogin");
      }

      @Override
      public void onDestroyed() {
        // Unchecks the agreement so a reopened form starts unchecked.
        accountLogin.elementsManager()
            .getElement(
                "Login.AccountLogin.UserAgreementCheckBox")
            .setChecked(false);
      }

      @Override
      public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TapTapManager.Companion.getInstance()
            .onActivityResult(requestCode, resultCode, data);
      }
    });

    ReplaceableUIManager.INSTANCE
        .registerDefaultInterfaceImpl(accountLogin);

    AbstractComboUIEvent event = ReplaceableUIManager.INSTANCE
        .getInterfaceEvent("Login.AccountLogin");

    // Back is shown only when (normal config, account config, or a stored account of TYPE_ACCOUNT)
    // and (normal config or a stored non-TapTap account); e.g. the account config with nothing
    // stored fails the second part and hides the button.
    boolean accountShowBack = (MDKConfig.getInstance().getInitConfig().isNormal() ||
        MDKConfig.getInstance().getInitConfig().isAccount()
        || DBManager.getInstance()
        .getFirstByType(Account.TYPE_ACCOUNT) != null) && (
        MDKConfig.getInstance().getInitConfig().isNormal()
            || DBManager.getInstance().getFirstNotTapTap() != null);

    ComboElement backButton = ComboElementFactory.INSTANCE.baseElement(
        "Login.AccountLogin.BackButton",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            // Routes through the event's own back handling rather than closing directly, so the
            // back-press listener on the default event can decide where to go.
            event.onBackPressed();
            return null;
          }
        }, "", accountShowBack, null);
    event.elementsManager()
        .registerElement(backButton);

    ComboElement closeButton = ComboElementFactory.INSTANCE.baseElement(
        "Login.AccountLogin.CloseButton",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            ReplaceableUIManager.INSTANCE
                .closeUserInterface("Login.AccountLogin");
            return null;
          }
        }, "", true, null);
    event.elementsManager()
        .registerElement(closeButton);

    // Prefills the account name only when the remembered type is Account.TYPE_ACCOUNT and account
    // is non-null; this singleton is the same object getInstance returns.
    String accountContent =
        type == Account.TYPE_ACCOUNT && account != null ? LoginManager.getInstance().account : "";
    ComboElement accountInput = ComboElementFactory.INSTANCE.baseElement(
        "Login.AccountLogin.AccountInput",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            return null;
          }
        }, accountContent, true, MDKTools.getString("input_account"));
    event.elementsManager()
        .registerElement(accountInput);

    ComboElement pwdInput = ComboElementFactory.INSTANCE.baseElement(
        "Login.AccountLogin.PasswordInput",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            return null;
          }
        }, "", true, MDKTools.getString("input_password"));
    event.elementsManager()
        .registerElement(pwdInput);

    ComboElement agreementCheckbox = ComboElementFactory.INSTANCE.baseElement(
        "Login.AccountLogin.UserAgreementCheckBox",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            try {
              event.elementsManager()
                  .getElement(
                      "Login.AccountLogin.UserAgreementCheckBox")
                  .setChecked(params.getBoolean("checked"));
            } catch (JSONException e) {
              // ignored
            }
            return null;
          }
        }, "", true, null, 0L);
    event.elementsManager()
        .registerElement(agreementCheckbox);

    ComboElement agreementTip = ComboElementFactory.INSTANCE.baseElement(
        "Login.AccountLogin.UserAgreementTip",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            return null;
          }
        }, MDKTools.getString("user_agreement_notice"), true, null);
    event.elementsManager()
        .registerElement(agreementTip);

    ComboElement agreementElement = ComboElementFactory.INSTANCE.baseElement(
        "Login.AccountLogin.UserAgreement",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            WebManager.getInstance()
                .load(MdkDomain.getUserAgreement(), "", null,
                    2,
                    MDKTools.getString("user_agreement"), false);
            return null;
          }
        }, MDKTools.getString("user_agreement_notice_ua"), true, null);
    event.elementsManager()
        .registerElement(agreementElement);

    ComboElement privateElement = ComboElementFactory.INSTANCE.baseElement(
        "Login.AccountLogin.UserPrivacy",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            WebManager.getInstance()
                .load(MdkDomain.getPrivacyAgreement(), "", null,
                    2,
                    MDKTools.getString("privacy"), false);
            return null;
          }
        }, MDKTools.getString("user_agreement_notice_privacy"), true, null);
    event.elementsManager()
        .registerElement(privateElement);

    ComboElement noAccount = ComboElementFactory.INSTANCE.baseElement(
        "Login.AccountLogin.NoAccountTip",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            return null;
          }
        }, MDKTools.getString("no_account"), true, null);
    event.elementsManager()
        .registerElement(noAccount);

    ComboElement register = ComboElementFactory.INSTANCE.baseElement(
        "Login.AccountLogin.RegisterButton",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {

            // When the resolved event is a BridgeProxyUIEvent, registration opens the web register
            // page; otherwise the built-in phone registration starts from the configured activity.
            if (event instanceof BridgeProxyUIEvent) {
              WebManager.getInstance()
                  .load(MdkDomain.getWebRegister(), "", null,
                      1,
                      MDKTools.getString("privacy"), false);
            } else {
              RegisterManager.getInstance()
                  .phoneRegister(MDKConfig.getInstance().getActivity());
            }
            return null;
          }
        }, MDKTools.getString("register_now"), true, null);
    event.elementsManager()
        .registerElement(register);

    ComboElement forgetPwd = ComboElementFactory.INSTANCE.baseElement(
        "Login.AccountLogin.ForgetPasswordButton",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            LoginManager.getInstance().showWeb(MdkDomain.getWebForgetPwd());
            return null;
          }
        }, MDKTools.getString("forget_pwd"), true, null);
    event.elementsManager()
        .registerElement(forgetPwd);

    boolean tapTapInit;
    boolean phoneLoginConfig;
    boolean guestConfig;
    // Only the account config, outside the temple config, shows the extra buttons: phone login
    // always, guest and TapTap per config; every other case hides all three, e.g. isTemple true
    // hides them even when isAccount is true.
    if (!MDKConfig.getInstance().getInitConfig().isTemple()) {
      if (MDKConfig.getInstance().getInitConfig().isAccount()) {
        guestConfig = MDKConfig.getInstance().getInitConfig().hasGuest();
        tapTapInit = MDKConfig.getInstance().getInitConfig().hasTapTap();
        phoneLoginConfig = true;
      } else {
        tapTapInit = false;
        phoneLoginConfig = false;
        guestConfig = false;
      }
    } else {
      tapTapInit = false;
      phoneLoginConfig = false;
      guestConfig = false;
    }

    ComboElement guestLogin = ComboElementFactory.INSTANCE.baseElement(
        "Login.AccountLogin.GuestLoginButton",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            // Same agreement gate as on the phone form before showing the guest binding tips.
            if (!event.elementsManager()
                .getElement(
                    "Login.AccountLogin.UserAgreementCheckBox")
                .isChecked()) {
              ReplaceableUIManager.INSTANCE
                  .showToast(MDKTools.getString("read_user_agreement_first"));
              return null;
            }
            LoginManager.getInstance().showBindAccountTips(true);
            return null;
          }
        }, MDKTools.getString("fast_game"), guestConfig,
        null);
    event.elementsManager()
        .registerElement(guestLogin);

    ComboElement phoneLogin = ComboElementFactory.INSTANCE.baseElement(
        "Login.AccountLogin.PhoneLoginButton",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            // Opens the phone form with the current callback kept, then closes this screen.
            LoginManager.this.phoneLogin(null);
            event.closeUI();
            return null;
          }
        }, MDKTools.getString("phone_login"), phoneLoginConfig, null);
    event.elementsManager()
        .registerElement(phoneLogin);

    ComboElement taptapLogin = ComboElementFactory.INSTANCE.baseElement(
        "Login.AccountLogin.TapTapLoginButton",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            // Same agreement gate before TapTap login through the account presenter.
            if (!event.elementsManager()
                .getElement(
                    "Login.AccountLogin.UserAgreementCheckBox")
                .isChecked()) {
              ReplaceableUIManager.INSTANCE
                  .showToast(MDKTools.getString("read_user_agreement_first"));
              return null;
            }
            ((NewAccountLoginPresenter) accountLogin.getLifecyclePresenter()).tapTapLogin();
            return null;
          }
        }, MDKTools.getString("tap_tap"), tapTapInit, null);
    event.elementsManager()
        .registerElement(taptapLogin);

    ComboElement accountEnterGame = ComboElementFactory.INSTANCE.baseElement(
        "Login.AccountLogin.EnterGameButton",
        new Function2<JSONObject, INormalCallback, Unit>() {
          public Unit invoke(JSONObject params, INormalCallback callback) {
            // The checkbox state is read through the manager by id and passed to the presenter,
            // which receives it instead of this handler refusing the login.
            boolean checked = ReplaceableUIManager.INSTANCE
                .getInterfaceEvent("Login.AccountLogin")
                .elementsManager()
                .getElement(
                    "Login.AccountLogin.UserAgreementCheckBox")
                .isChecked();
            ((NewAccountLoginPresenter) accountLogin.getLifecyclePresenter()).login(params, checked);
            return null;
          }
        }, MDKTools.getString("enter_game"), true, null);
    event.elementsManager()
        .registerElement(accountEnterGame);
  }

  /** Leaves registration for account login (the address is already registered). */
  public void goLogin() {
    accountLogin(null);
  }

  /** As {@link #goLogin()}, with username filled in. */
  public void goLogin(String username) {
    // accountLogin must run first: it registers Login.AccountLogin and its AccountInput element,
    // which accountLoginWithUsername then looks up and fills.
    accountLogin(null);
    accountLoginWithUsername(username);
  }

  /**
   * Expects the account form to have been registered by accountLogin; an empty or null username
   * leaves the form as it is.
   */
  public void accountLoginWithUsername(String username) {
    if (TextUtils.isEmpty(username)) {
      return;
    }
    AbstractComboUIEvent event = ReplaceableUIManager.INSTANCE
        .getInterfaceEvent("Login.AccountLogin");
    ComboElement usernameEditor = event.elementsManager()
        .getElement(
            "Login.AccountLogin.AccountInput");
    // The new text is pushed with updateUI on a one-element list so only the account input is
    // redrawn.
    usernameEditor.setText(username);
    List<ComboElement> list = new ArrayList<>();
    list.add(usernameEditor);
    event.updateUI(list);
  }

  /**
   * Goes straight to a login form when no non-TapTap account is stored or plugin UI is registered,
   * since the picker would have nothing to list or is replaced; otherwise the picker opens.
   */
  public void selectUi() {
    if (DBManager.getInstance().getFirstNotTapTap() == null
        || ReplaceableUIManager.INSTANCE.getHasRegisterPluginUi()) {
      if (!MDKConfig.getInstance().getInitConfig().isNormal()) {
        accountLogin(null);
      } else {
        phoneLogin(null);
      }
      return;
    }
    CommonUIManager.INSTANCE.registerCommonUIEvents();
    openSelectUi();
  }

  /**
   * Returns without opening anything when no non-TapTap account is stored, so back from the
   * account form then only closes it.
   */
  private void backSelectUi() {
    if (DBManager.getInstance().getFirstNotTapTap() == null) {
      return;
    }
    openSelectUi();
  }

  private void openSelectUi() {
    Intent intent = new Intent(MDKConfig.getInstance().getActivity(), SdkActivity.class);
    intent.putExtra("model", "com.landaRen.sdk.platform.module.login.SelectUiActivity");
    // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing instance of the picker's
    // activity in its task, so the picker is reused rather than stacked.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    MDKConfig.getInstance().getActivity().startActivity(intent);
  }

  public void autoLogin() {
    // Passing nulls leaves the presenter to work without a given token, uid or account.
    autoLogin(null, null, null);
  }

  public void autoLogin(String token, String uid, String account) {
    // Registers a toast handler so Common.Toast messages raised during automatic login appear via
    // ToastUtils; closing a toast does nothing.
    ReplaceableUIManager.INSTANCE
        .registerDefaultInterfaceImpl(new AbstractComboUIEvent<IUILifecycle>(
            "Common.Toast",
            new DefaultElementsManager("Common.Toast")) {
          @Override
          public IUILifecycle getLifecyclePresenter() {
            return IUILifecycle.NONE.INSTANCE;
          }

          @Override
          public void show() {
            ToastUtils.show(
                findElementById("Common.Toast.Notice").getText());
          }

          @Override
          public void close() {
            // ignored
          }
        });
    // Note the reordering: this method takes token, uid, account, but the presenter takes uid,
    // token, account.
    NewAutoLoginPresenter loginPresenter = new NewAutoLoginPresenter(
        "Common.Loading", uid, token, account);

    final BaseActivityComboUIEvent loadingUiEvent = new BaseActivityComboUIEvent<NewAutoLoginPresenter>(
        "Common.Loading") {
      @Override
      public NewAutoLoginPresenter getLifecyclePresenter() {
        return loginPresenter;
      }

      @Override
      public void show() {
        Intent intent = new Intent(MDKConfig.getInstance().getActivity(),
            SdkActivity.class);
        intent.putExtra("model", "com.landaRen.sdk.platform.module.login.NewAutoLoginActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MDKConfig.getInstance().getActivity().startActivity(intent);
      }

      @Override
      public void closeActivity(Activity activity) {
        activity.finish();
      }
    };
    ReplaceableUIManager.INSTANCE
        .registerDefaultInterfaceImpl(loadingUiEvent);
    // The loading screen is shown before startVerify so it is on screen while verification runs;
    // the presenter then ends the flow.
    ReplaceableUIManager.INSTANCE
        .showUserInterface("Common.Loading");
    loginPresenter.startVerify();
  }

  public void showRegisterTips(Activity activity) {
    // Uses type 1 as the default tips variant.
    showRegisterTips(activity, 1);
  }

  /**
   * The intent is built from the configured activity but started from the one passed in; type is
   * passed through as an extra.
   */
  public void showRegisterTips(Activity activity, int type) {
    Intent intent = new Intent(MDKConfig.getInstance().getActivity(),
        SdkActivity.class);
    intent.putExtra("model", "com.landaRen.sdk.platform.module.login.RegisterTipsActivity");
    intent.putExtra("type", type);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }


  public void showBindAccountTips(boolean normal) {
    // An empty message is passed when the caller gives none.
    showBindAccountTips(normal, "");
  }

  public void showBindAccountTips(boolean normal, String message) {
    GuestBindTipsManager.Companion.getInstance()
        .show(normal, message);
  }

  public void destroyBindAccountTips() {
    GuestBindTipsManager.Companion.getInstance()
        .destroy();
  }

  public void startLoginVerify(Activity activity, String phone, int accountVerifyType,
      boolean bind, boolean safety, PhoneLoginEntity entity) {
    // Delegates with no extra intent, so only the explicit extras are set.
    startLoginVerify(activity, phone, accountVerifyType, bind, safety, null, entity);
  }

  public void startLoginVerify(Activity activity, String phone, int accountVerifyType,
      boolean bind, boolean safety, Intent extra, PhoneLoginEntity entity) {
    Intent intent = new Intent(activity, SdkActivity.class);
    intent.putExtra("model", "com.landaRen.sdk.platform.module.other.AccountVerifyActivity");
    intent.putExtra("account_verify_type", accountVerifyType);
    intent.putExtra("bind", bind);
    intent.putExtra("phone", phone);
    intent.putExtra("safety", safety);
    intent.putExtra("KEY_ENTITY", entity);
    // putExtras copies the extra intent's values last, so a key it shares with the ones above,
    // such as bind, overrides them.
    if (extra != null) {
      intent.putExtras(extra);
    }
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    activity.startActivity(intent);
  }

  public void showLoginUI() {
    // Same entry point as selectUi, so plugin UI or no stored accounts lead straight to a login
    // form.
    selectUi();
  }

  public void closeLoginUI() {
    // Closes both forms by id, so whichever one is open goes away.
    ReplaceableUIManager.INSTANCE
        .closeUserInterface("Login.PhoneLogin");
    ReplaceableUIManager.INSTANCE
        .closeUserInterface("Login.AccountLogin");
  }

  public void showWeb(String url) {
    // The page title is always the forget_pwd string, whatever url is given.
    WebManager.getInstance()
        .load(url, null, null, 1,
            MDKTools.getString("forget_pwd"), false);
  }

  /**
   * 使用账号密码进行登录验证。
   *
   * @param username 用户名
   * @param password 密码
   */
  public void loginByAccount(String username, String password) {
    // Sends the account name as given and the password encrypted with the embedded RSA public key,
    // with is_crypto set to true alongside.
    Map<String, Object> params = new HashMap<>();
    params.put("account", username);
    params.put("password", RSAUtils.encryptByPublicKey(password,
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"));
    params.put("is_crypto", true);

    SimpleCallback<PhoneLoginEntity> callback = new SimpleCallback<PhoneLoginEntity>() {
      @Override
      public void onUiSuccess(PhoneLoginEntity entity) {
        // The server record is turned into an Account, stamped with the typed username and
        // Account.TYPE_ACCOUNT, saved, and the record the database returns becomes the current
        // account.
        LoginEntity loginEntity = entity.getAccount();
        Account account = loginEntity.toAccount();
        account.setLoginAccount(username);
        account.setType(Account.TYPE_ACCOUNT);
        Account insertOrUpdateAccount = DBManager.getInstance()
            .saveOrUpdate(account);
        MDKConfig.getInstance().setCurrentAccount(insertOrUpdateAccount);

        // Only one follow-up runs, in this order: real-name binding, real-name change, face check;
        // in those three cases loginResult is not called here, and only the plain case reports
        // success and shows the success tips.
        if (entity.needBindRealName()) {
          RealNameManager.getInstance()
              .open(RealNameManager.TYPE_LOGIN);
        } else if (entity.needModifyRealName()) {
          ModifyRealNameActivity.Companion.navigate(entity);
        } else if (entity.needRealPerson()) {
          FaceVerifyActivity.Companion.navigate(entity);
        } else {
          loginResult(loginEntity.getUid(), loginEntity.getToken(), false);
          LoginSuccessTipsManager.getInstance().showOld();
        }
      }

      @Override
      public void onUiFailure(int code, String message) {
        // The server's code and message go to loginFailed, which wraps them as JSON.
        loginFailed(code, message);
      }
    };
    // The request goes to the shield login endpoint under the base SDK login domain; the callback
    // methods run on the UI side, as their names say.
    HttpUtils.INSTANCE
        .post(MdkDomain.getBaseSdkLogin() + "mdk/shield/api/login", params,
            callback);
  }

  public List<IMiHoYoSDKNotifyCallback> getNotifyCallbacks() {
    // The live list, so changes made by a caller affect who is notified.
    return mNotifyCallbacks;
  }

  public LoginCallback getCallback() {
    return mCallback;
  }

  public void setCallback(LoginCallback callback) {
    this.mCallback = callback;
  }

  /**
   * Reports a finished login; the bind and real-name callbacks run only when mCallback is set and
   * the current account has a mobile number or identity card.
   */
  public void loginResult(final String uid, final String token, final boolean isGuest) {
    logining = false;
    // A login that went through: the next login may log this account in by itself again
    // (a failed or abandoned one stores true, which sends the next login to the account picker).
    PreferenceTools.saveBoolean(MDKConfig.getInstance().getActivity(), "login_status", false);
    if (mCallback != null) {
      final Account account = MDKConfig.getInstance().getCurrentAccount();
      if (account != null) {
        if (!TextUtils.isEmpty(account.getMobile())) {
          InitManager.getInstance().callBindCallback(uid);
        }
        if (!TextUtils.isEmpty(account.getIdentityCard())) {
          InitManager.getInstance().callRealNameCallback(uid);
        }
      }
      // onSuccess runs 500 ms later on the main thread and reads mCallback and flagVerifyAccount
      // at that moment, so a change within those 500 ms reaches the new callback or flag; the
      // account was read at call time.
      mMainHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          mCallback.onSuccess(uid, token, isGuest,
              account != null && account.isNewAccount(true), flagVerifyAccount);
        }
      }, 500);
    }
  }

  /**
   * The message passed on is JSON with ret as a string and msg, e.g. ret -100 becomes "-100";
   * nothing is reported when no callback is held.
   */
  public void loginFailed(int ret, String msg) {
    if (mCallback != null) {
      Map<String, String> map = new HashMap<String, String>();
      map.put("ret", ret + "");
      map.put("msg", msg);
      mCallback.onFailed(ret, GsonUtils.toString(map));
    }
  }

  public void loginCancel() {
    if (mCallback == null) {
      return;
    }
    // Cancel is forwarded only when a callback is held; logining and login_status are not changed.
    mCallback.onCancel();
  }

  public void clearAccount() {
    // With account null the account form prefill is skipped; the phone form prefills only when
    // type equals Account.TYPE_PHONE.
    type = 0;
    account = null;
  }

  public void setOldAutoLogin(String account, String token, String uid) {
    // A call that fails the check is only logged and changes nothing, in memory or on disk.
    if (StringUtils.isEmpty(account, token, uid)) {
      LogUtils.w("token , uid or account is empty");
      return;
    }
    oldAutoToken = token;
    oldAutoUid = uid;
    oldAutoAccount = account;
    // Without an activity the values stay in memory only and are lost with the process; with one
    // they are also cached as JSON under mdk_old_auto_login for later launches.
    if (MDKTools.isActivityEmpty()) {
      LogUtils.w("setOldAutoLogin activity is null");
      return;
    }
    JSONObject object = new JSONObject();
    try {
      object.putOpt("token", token);
      object.putOpt("uid", uid);
      object.putOpt("username", account);
    } catch (JSONException e) {
      LogUtils.w(e);
    }
    PreferenceTools.saveString(MDKConfig.getInstance().getActivity(), "mdk_old_auto_login",
        object.toString());
  }

  /**
   * Only the in-memory fields are emptied; the cached JSON stays, so the next login finds them
   * empty and reads that cache back in.
   */
  public void clearOldAutoLogin() {
    oldAutoUid = "";
    oldAutoToken = "";
    oldAutoAccount = "";
  }

  /**
   * Asynchronous check: with no current account only a toast or log is produced and the callback
   * is never called; otherwise the callback always gets exactly one onResult.
   */
  public void checkUserState(final CheckUserStateCallback callback) {
    if (null == MDKConfig.getInstance().getCurrentAccount()) {
      MDKTools.toastOrLog(MDKTools.getString("login_first"));
      return;
    }
    Map<String, Object> params = new HashMap();
    // This snapshot is taken before the request, and its stored values are what onUiFailure
    // returns.
    final Account current = MDKConfig.getInstance().getCurrentAccount();
    params.put("uid", current.getUid());
    params.put("token", current.getToken());
    SimpleCallback<PhoneLoginEntity> simpleCallback = new SimpleCallback<PhoneLoginEntity>() {
      @Override
      public void onUiSuccess(PhoneLoginEntity phoneLoginEntity) {
        boolean loginStatus = PreferenceTools.getBoolean(MDKConfig.getInstance().getActivity(),
            "login_status");
        if (Tools.isNotNull(callback) && !loginStatus) {
          Account account = phoneLoginEntity.getAccount()
              .toAccount();
          // A response for another uid, or one without a token, is treated as a failure so the
          // caller gets the stored values and nothing is saved.
          if (!MDKConfig.getInstance().getCurrentAccount()
              .getUid()
              .equals(account.getUid())) {
            onUiFailure(0, "another account");
            return;
          }
          if (TextUtils.isEmpty(account.getToken())) {
            onUiFailure(0, "no token");
            return;
          }
          // The login account and type are carried over from the snapshot before saving, and the
          // saved record becomes the current account.
          account.setLoginAccount(current.getLoginAccount());
          account.setType(current.getType());
          MDKConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveOrUpdate(account));
          // The caller gets the server's values straight from the response entity.
          callback.onResult(phoneLoginEntity.getAccount()
              .getEmail(), phoneLoginEntity.getAccount()
              .getMobile(), phoneLoginEntity.getAccount()
              .getIdentityCard(), phoneLoginEntity.getAccount()
              .getEmailVerify());
        } else {
          // The account is not refreshed; the caller still gets the stored values.
          onUiFailure(0, "logged out");
        }
      }

      @Override
      public void onUiFailure(int code, String message) {
        if (Tools.isNotNull(callback)) {
          // The getNotNull accessors are used so each field handed over is non-null.
          callback.onResult(current.getNotNullEmail(), current.getNotNullMobile(),
              current.getNotNullIdentityCard(), current.getNotNullEmailVerify());
        }
      }
    };
    HttpUtils.INSTANCE
        .post(MdkDomain.getBaseSdkLogin() + "mdk/shield/api/verify", params,
            simpleCallback);
  }

  /**
   * Synchronous variant: returns the stored values as JSON at once, with all four keys present and
   * empty when nobody is logged in, and refreshes the stored account in the background for later
   * calls.
   */
  public String checkUserState() {
    Map<String, String> jsonObject = new HashMap();
    jsonObject.put("email", "");
    jsonObject.put("mobile", "");
    jsonObject.put("idcard", "");
    jsonObject.put("is_email_verify", "");
    if (MDKConfig.getInstance().getCurrentAccount() == null) {
      MDKTools.toastOrLog(MDKTools.getString("login_first"));
      return GsonUtils.toString(jsonObject);
    }

    jsonObject.put("email", MDKConfig.getInstance().getCurrentAccount().getNotNullEmail());
    jsonObject.put("mobile", MDKConfig.getInstance().getCurrentAccount().getNotNullMobile());
    jsonObject.put("idcard", MDKConfig.getInstance().getCurrentAccount().getNotNullIdentityCard());
    jsonObject.put("is_email_verify",
        MDKConfig.getInstance().getCurrentAccount().getNotNullEmailVerify());
    Map<String, Object> params = new HashMap();

    final Account current = MDKConfig.getInstance().getCurrentAccount();
    params.put("uid", current.getUid());
    params.put("token", current.getToken());
    SimpleCallback<PhoneLoginEntity> simpleCallback = new SimpleCallback<PhoneLoginEntity>() {
      @Override
      public void onUiSuccess(PhoneLoginEntity phoneLoginEntity) {
        boolean loginStatus = PreferenceTools.getBoolean(MDKConfig.getInstance().getActivity(),
            "login_status");
        // Same checks as the callback variant, except that a mismatch or missing token just
        // returns without any report.
        if (!loginStatus) {
          Account account = phoneLoginEntity.getAccount()
              .toAccount();
          if (!MDKConfig.getInstance().getCurrentAccount()
              .getUid()
              .equals(account.getUid())) {
            return;
          }
          if (TextUtils.isEmpty(account.getToken())) {
            return;
          }
          account.setLoginAccount(current.getLoginAccount());
          account.setType(current.getType());
          MDKConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveOrUpdate(account));
        }
      }

      @Override
      public void onUiFailure(int code, String message) {
        LogUtils.d("check user state failed,code:" + code + " msg:" + message);
        // Only an invalid-token failure triggers TokenInvalidAction with the server message; other
        // failures are just logged.
        if (code == APIException.TOKEN_INVALID) {
          TokenInvalidAction.INSTANCE.invoke(MDKConfig.getInstance()
                  .getActivity(), message,
              null);
        }
      }
    };
    HttpUtils.INSTANCE.post(MdkDomain.getBaseSdkLogin() + "mdk/shield/api/verify", params,
        simpleCallback);
    // The returned JSON holds the values read before the request, so the refresh shows only in a
    // later call.
    return GsonUtils.toString(jsonObject);
  }
}
