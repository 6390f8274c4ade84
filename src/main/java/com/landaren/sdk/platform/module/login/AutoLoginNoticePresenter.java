/*
 * Runs automatic sign-in from a notice screen: it picks an account, checks it with the server by
 * one of three routes, and on success stores it as the current account and reports the login; on
 * failure it falls back to a manual login screen. The public startVerify either takes the first
 * stored account, posting the work through a Handler, or builds a temporary account from caller
 * credentials. In both cases it hands off to the private startVerify, which branches on account
 * type: guest login, TapTap token verification, or token verification for every other type. When
 * the TapTap and token routes succeed, they pass through a phone-binding step if the server asks
 * for one, and then through goRealNameOrSuccess, which may still divert to real-name or face
 * checks. Every request subscription is added to compositeSubscription from the base presenter.
 */
package com.landaRen.sdk.platform.module.login;

import android.os.Handler;
import android.view.View;

import okhttp3.RequestBody;
import rx.Subscription;
import com.torvinor.module.platform.http.SimpleSubscriber;
import com.torvinor.module.platform.trace.MDKTracker;
import com.torvinor.support.base.info.SDKInfo;
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback;
import com.landaRen.sdk.platform.callback.RealNameCallback;
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter;
import com.landaRen.sdk.platform.common.third.TapTapManager;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.entity.GuestLoginEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.module.bind.BindManager;
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity;
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager;
import com.landaRen.sdk.platform.module.realname.RealNameManager;
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity;
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity;
import com.landaRen.support.http.APIException;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.PreferenceTools;
import com.landaRen.support.utils.StringUtils;
import com.landaren.combo.support.ToastUtils;
import com.taptap.sdk.AccessToken;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The model is created in the constructor, so callers pass only the activity.
 */
public class AutoLoginNoticePresenter extends BaseMvpPresenter<AutoLoginNoticeActivity, AutoLoginNoticeModel> {

    /**
     * Created only on the stored-account path of startVerify and cleared in onDestroy.
     */
    private Handler mTimeHandler;

    public AutoLoginNoticePresenter(AutoLoginNoticeActivity view) {
        super(view, new AutoLoginNoticeModel());
    }


    /**
     * If any of uid, token or username is empty, the first stored account is verified. Otherwise a
     * temporary account is built from the three values and verified with isTemp set.
     */
    public void startVerify(String uid, String token, String username) {
        if (StringUtils.isEmpty(uid, token, username)) {
            Account checkAccount = check();
            // check has already opened phone login when nothing is stored, so there is nothing
            // left to do here.
            if (checkAccount == null) {
                return;
            }
            // The verify call is posted rather than made directly, so it runs on a later pass of
            // the current thread's message loop, after this method has returned.
            mTimeHandler = new Handler();
            mTimeHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startVerify(checkAccount, false);
                }
            }, 0L);

        } else {
            // The temporary account is built in memory with only a token, uid, TYPE_ACCOUNT and
            // login name; it is never read from the database, and isTemp=true keeps the error path
            // from deleting it by id.
            Account temp = new Account();
            temp.setToken(token);
            temp.setUid(uid);
            temp.setType(Account.TYPE_ACCOUNT);
            temp.setLoginAccount(username);
            startVerify(temp, true);
        }
    }

    /**
     * Returns the first stored account after showing its login name on the screen, or returns null
     * after opening phone login when the store is empty.
     */
    private Account check() {
        Account account = DBManager.getInstance().getFirst();
        if (account == null) {
            LoginManager.getInstance().phoneLogin(null);
            return null;
        }
        mActivity.setAccount(account.getLoginAccount());
        return account;
    }

    /**
     * Branches on the account type: guest accounts log in again by device, TapTap accounts are
     * checked with the TapTap SDK's current access token, and every other type has its uid and
     * token verified. isTemp is true only for accounts built from caller credentials; it selects
     * getType(isTemp) on success and clears the old auto-login record once the server answers.
     */
    private void startVerify(Account account, boolean isTemp) {
        if (account.getType() == Account.TYPE_GUEST) {
            Map<String, Object> params = new HashMap<String, Object>();
            // Guest login is keyed by client type and device id, with the game version as an extra
            // property; completeSign turns both maps into the signed request body.
            params.put("client", SDKInfo.INSTANCE.getClientType());
            params.put("device", MDKConfig.getInstance().getGameConfig().getDeviceId());
            Map<String, Object> props = new HashMap<String, Object>();
            props.put("g_version", SDKInfo.INSTANCE.getCallerInfo().getGameVersion());
            RequestBody body = HttpCompleteUtils.Companion.completeSign(params,props);
            Subscription subscribe = mModel.guestLogin(body)
                    .subscribe(new SimpleSubscriber<GuestLoginEntity>() {
                        @Override
                        public void call(GuestLoginEntity guestLoginEntity) {
                            //访客自动登录成功 先关闭页面
                            mActivity.getSdkActivity().finish();
                            Account account = guestLoginEntity.obtainGuest();
                            // The value returned by saveGuestAccount becomes the current account;
                            // loginResult is then called with the server uid and token and the
                            // flag true, while goRealNameOrSuccess passes false.
                            MDKConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveGuestAccount(account));
                            LoginManager.getInstance().loginResult(account.getUid(), account.getToken(), true);
                            LoginSuccessTipsManager.getInstance().showOld();
                            MDKTools.analysisReport("autologin_success");
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            // login_status is saved as true here, as on most failure paths below,
                            // before a manual login route is chosen.
                            PreferenceTools.saveBoolean(mActivity.getSdkActivity(), "login_status", true);
                            //如果自动登录失败 走默认界面
                            LoginManager.getInstance().selectUi();
                            MDKTools.analysisReport("autologin_fail");
                        }
                    });
            compositeSubscription.add(subscribe);
        } else if(account.getType() == Account.TYPE_TAPTAP) {
            // A stored TapTap account can be used only while the SDK holds a current access token
            // that has both mac_key and kid.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken == null) {
                LogUtils.d("access token is null");
                // The stale TapTap record is deleted first, so getFirstNotTapTap then shows
                // whether any other stored account is left. If none is left, the init config's
                // isAccount flag picks account login over phone login; otherwise selectUi is
                // called.
                DBManager.getInstance().deleteById(account.getId());
                if (DBManager.getInstance().getFirstNotTapTap() == null){
                    if (!MDKConfig.getInstance().getInitConfig().isAccount()) {
                        LoginManager.getInstance().phoneLogin(null);
                    }else {
                        LoginManager.getInstance().accountLogin(null);
                    }
                }else {
                    LoginManager.getInstance().selectUi();
                }
                return;
            } else if (StringUtils.isEmpty(accessToken.mac_key, accessToken.kid)) {
                // This is the same cleanup as for a missing token, plus the login_status flag and
                // a re_login toast.
                PreferenceTools.saveBoolean(MDKConfig.getInstance().getActivity(), "login_status", true);
                ToastUtils.show(MDKTools.getString("re_login"));
                DBManager.getInstance().deleteById(account.getId());
                if (DBManager.getInstance().getFirstNotTapTap() == null){
                    if (!MDKConfig.getInstance().getInitConfig().isAccount()) {
                        LoginManager.getInstance().phoneLogin(null);
                    }else {
                        LoginManager.getInstance().accountLogin(null);
                    }
                }else {
                    LoginManager.getInstance().selectUi();
                }
                return;
            }
            // compileNoProgressPresenterVerify takes the key pair and two callbacks, one for the
            // server reply and one for errors. It can return null instead of a Subscription; that
            // case is handled after the call.
            Subscription verifyResult = TapTapManager.Companion.getInstance().compileNoProgressPresenterVerify(mActivity.getSdkActivity(), mModel, accessToken.mac_key, accessToken.kid, new Function1<PhoneLoginEntity, Unit>() {
                @Override
                public Unit invoke(PhoneLoginEntity entity) {
                    // The checks run in a fixed order: reactivation, then device grant, and only
                    // after both is the account saved. For reactivation the stored account becomes
                    // the logging account, and no login result is reported here.
                    if (entity.isReactiveRequired()) {
                        MDKConfig.getInstance().setLoggingAccount(account);
                        ReactivateAccountActivity.Companion.navigate();
                        return null;
                    }
                    // When a device grant is needed, auto login is dropped and manual login is
                    // opened, but the stored TapTap account is kept.
                    if (entity.isDeviceGrantRequired()) {
                        MDKTools.analysisReport("autologin_fail");
                        PreferenceTools.saveBoolean(MDKConfig.getInstance().getActivity(), "login_status", true);
                        if (!MDKConfig.getInstance().getInitConfig().isAccount()) {
                            LoginManager.getInstance().phoneLogin(null);
                        }else {
                            LoginManager.getInstance().accountLogin(null);
                        }
                        ToastUtils.show(MDKTools.getString("re_login"));
                        return null;
                    }
                    // The saved record comes from the server account, keeps the stored login name
                    // and is forced to TYPE_TAPTAP. It is saved here, before any binding, and
                    // goRealNameOrSuccess saves it again.
                    Account backAccount = entity.getAccount().toTapTapAccount();
                    backAccount.setLoginAccount(account.getLoginAccount());
                    backAccount.setType(Account.TYPE_TAPTAP);
                    MDKConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveOrUpdate(backAccount));
                    if (entity.isSafeMobileRequired()) {
                        // The screen's decor view is hidden while phone binding runs and shown
                        // again after either outcome. If binding fails, the screen is finished and
                        // selectUi is called, so the login is never completed.
                        mActivity.getSdkActivity().getWindow().getDecorView().setVisibility(View.GONE);
                        BindManager.Companion.getInstance().bindSafePhone(new BindSafePhoneCallback() {
                            @Override
                            public void onSuccess() {
                                goRealNameOrSuccess(entity, backAccount);
                                mActivity.getSdkActivity().getWindow().getDecorView().setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onFailed() {
                                mActivity.getSdkActivity().finish();
                                LoginManager.getInstance().selectUi();
                                mActivity.getSdkActivity().getWindow().getDecorView().setVisibility(View.VISIBLE);
                            }
                        }, backAccount.getUid(), backAccount.getToken(), backAccount.getEmail());
                        return null;
                    }
                    goRealNameOrSuccess(entity, backAccount);
                    return null;
                }
            }, new Function1<Throwable, Unit>() {
                @Override
                public Unit invoke(Throwable throwable) {
                    // Only ACCOUNT_INVALID removes the stored account; for any other error the
                    // record stays in the store.
                    if (throwable instanceof APIException && ((APIException) throwable).getCode() == APIException.ACCOUNT_INVALID) {
                        DBManager.getInstance().deleteById(account.getId());
                    }
                    PreferenceTools.saveBoolean(MDKConfig.getInstance().getActivity(), "login_status", true);
                    if (!MDKConfig.getInstance().getInitConfig().isAccount()) {
                        LoginManager.getInstance().phoneLogin(null);
                    }else {
                        LoginManager.getInstance().accountLogin(null);
                    }
                    MDKTools.analysisReport("autologin_fail");
                    return null;
                }
            });
            // A null subscription is handled like empty keys: it is reported, the account is
            // deleted, and a manual login route is chosen in the same way.
            if (verifyResult == null) {
                MDKTools.analysisReport("taptap mac key or kid is empty");
                PreferenceTools.saveBoolean(MDKConfig.getInstance().getActivity(), "login_status", true);
                ToastUtils.show(MDKTools.getString("re_login"));
                DBManager.getInstance().deleteById(account.getId());
                if (DBManager.getInstance().getFirstNotTapTap() == null){
                    if (!MDKConfig.getInstance().getInitConfig().isAccount()) {
                        LoginManager.getInstance().phoneLogin(null);
                    }else {
                        LoginManager.getInstance().accountLogin(null);
                    }
                }else {
                    LoginManager.getInstance().selectUi();
                }
            }else {
                compositeSubscription.add(verifyResult);
            }
        }
        else {
            MDKTracker.traceLogin(3, 5);
            Subscription subscribe = mModel.verifyToken(account.getUid(), account.getToken())
                    .subscribe(new SimpleSubscriber<PhoneLoginEntity>() {
                        @Override
                        public String getAPIExceptionShow() {
                            return MDKTools.getString("token_invalid");
                        }


                        @Override
                        public void call(PhoneLoginEntity entity) {
                            MDKTracker.traceLogin(3, 6);
                            // For a temporary account, the old auto-login preference and
                            // LoginManager's old auto-login state are cleared as soon as the
                            // server answers, both here on success and on error below.
                            if (isTemp) {
                                PreferenceTools.removeString(mActivity.getSdkActivity().getApplicationContext(), "mdk_old_auto_login");
                                LoginManager.getInstance().clearOldAutoLogin();
                            }
                            if (entity.isReactiveRequired()) {
                                MDKConfig.getInstance().setLoggingAccount(account);
                                ReactivateAccountActivity.Companion.navigate();
                                return;
                            }
                            if (entity.isDeviceGrantRequired()) {
                                MDKTools.analysisReport("autologin_fail");
                                PreferenceTools.saveBoolean(MDKConfig.getInstance().getActivity(), "login_status", true);
                                // The manual screen follows the stored type: phone accounts get
                                // phone login and every other type gets account login.
                                // LoginManager's type and account fields are then set, so that
                                // screen knows the type and login name.
                                if (account.getType() == Account.TYPE_PHONE) {
                                    LoginManager.getInstance().phoneLogin(null);
                                } else {
                                    LoginManager.getInstance().accountLogin(null);
                                }
                                LoginManager.getInstance().type = account.getType(isTemp);
                                LoginManager.getInstance().account = account.getLoginAccount();
                                ToastUtils.show(MDKTools.getString("re_login"));
                                return;
                            }
                            // Unlike the TapTap route, nothing is saved until goRealNameOrSuccess,
                            // so a failed phone binding leaves the stored record as it was.
                            Account backAccount = entity.getAccount().toAccount();
                            backAccount.setType(account.getType(isTemp));
                            backAccount.setLoginAccount(account.getLoginAccount());
                            if (entity.isSafeMobileRequired()) {
                                mActivity.getSdkActivity().getWindow().getDecorView().setVisibility(View.GONE);
                                BindManager.Companion.getInstance().bindSafePhone(new BindSafePhoneCallback() {
                                    @Override
                                    public void onSuccess() {
                                        goRealNameOrSuccess(entity, backAccount);
                                        mActivity.getSdkActivity().getWindow().getDecorView().setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onFailed() {
                                        mActivity.getSdkActivity().finish();
                                        LoginManager.getInstance().selectUi();
                                        mActivity.getSdkActivity().getWindow().getDecorView().setVisibility(View.VISIBLE);
                                    }
                                }, backAccount.getUid(), backAccount.getToken(), backAccount.getEmail());
                                return;
                            }
                            goRealNameOrSuccess(entity, backAccount);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            MDKTracker.traceLogin(3, 7);
                            if (isTemp) {
                                PreferenceTools.removeString(mActivity.getSdkActivity().getApplicationContext(), "mdk_old_auto_login");
                                LoginManager.getInstance().clearOldAutoLogin();
                            }
                            // A token-invalid error deletes the stored account only when it is not
                            // temporary, because a temporary account was never taken from the
                            // store.
                            if (throwable instanceof APIException && ((APIException) throwable).isTokenInvalid() && !isTemp) {
                                DBManager.getInstance().deleteById(account.getId());
                            }
                            PreferenceTools.saveBoolean(MDKConfig.getInstance().getActivity(), "login_status", true);
                            if (account.getType() == Account.TYPE_PHONE) {
                                LoginManager.getInstance().phoneLogin(null);
                            } else {
                                LoginManager.getInstance().accountLogin(null);
                            }
                            LoginManager.getInstance().type = account.getType();
                            LoginManager.getInstance().account = account.getLoginAccount();
                            MDKTools.analysisReport("autologin_fail");
                        }


                    });
            compositeSubscription.add(subscribe);
        }

    }

    /**
     * Saves the account as current and finishes the screen before any follow-up, then runs at most
     * one of real-name binding, real-name modification or face verification. Only when none of
     * these is needed is the login passed to loginResult (with flag false) and the tips shown. In
     * the real-name binding case, its callback only reports success or failure through
     * analysisReport; loginResult is not called here.
     */
    public void goRealNameOrSuccess(PhoneLoginEntity entity, Account backAccount) {
        MDKConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveOrUpdate(backAccount));
        mActivity.getSdkActivity().finish();
        if (entity.needBindRealName()) {
            RealNameManager.getInstance().open(new RealNameCallback() {
                @Override
                public void onSuccess() {
                    MDKTools.analysisReport("autologin_success");
                }

                @Override
                public void onFailed() {
                    MDKTools.analysisReport("autologin_fail");
                }
            }, RealNameManager.TYPE_LOGIN);
            return;
        }
        if (entity.needModifyRealName()) {
            ModifyRealNameActivity.Companion.navigate(entity);
            return;
        }
        if (entity.needRealPerson()) {
            FaceVerifyActivity.Companion.navigate(entity);
            return;
        }
        MDKTools.analysisReport("autologin_success");
        LoginManager.getInstance().loginResult(backAccount.getUid(), backAccount.getToken(), false);
        LoginSuccessTipsManager.getInstance().showOld();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTimeHandler = null;
    }
}
