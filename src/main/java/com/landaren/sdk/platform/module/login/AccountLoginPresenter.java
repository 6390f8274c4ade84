/*
 * Drives the three logins started by AccountLoginActivity. Password login validates input, passes
 * a man-machine verification, calls AccountModel.login and routes the response by its flags.
 * TapTap login goes through TapTapManager with the same model. Guest login only shows the
 * bind-account tips. Both network paths can end in goRealNameOrBack, which saves the account as
 * current, finishes the screen, and continues to real-name binding, real-name modification, face
 * verification or the login result. Request subscriptions are kept in the inherited
 * compositeSubscription, and progress and outcomes are traced through MDKTracker and MDKTools
 * analytics.
 */
package com.landaRen.sdk.platform.module.login;

import android.text.TextUtils;
import android.view.View;

import rx.Subscription;
import com.torvinor.module.platform.trace.MDKTracker;
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback;
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber;
import com.landaRen.sdk.platform.callback.RealNameCallback;
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter;
import com.landaRen.sdk.platform.common.third.TapTapManager;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.config.ManMachineVerify;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.entity.LoginEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.module.bind.BindManager;
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity;
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager;
import com.landaRen.sdk.platform.module.realname.RealNameManager;
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity;
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity;
import com.landaRen.support.http.APIException;
import com.landaren.combo.support.ToastUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class AccountLoginPresenter extends BaseMvpPresenter<AccountLoginActivity, AccountModel> {
    /**
     * The presenter builds its own AccountModel, so the activity supplies only itself.
     */
    public AccountLoginPresenter(AccountLoginActivity activity) {
        super(activity, new AccountModel());
    }

    /**
     * 游客登录。
     */
    public void guestLogin() {
        // No request is made here; LoginManager shows the bind-account tips, and the activity
        // destroys them again in onDestroy.
        LoginManager.getInstance().showBindAccountTips(true);
    }

    /**
     * 描述: 点击登录的回调方法.
     */
    public void login(String username, String password, boolean isChecked) {
        //***BI***
        MDKTracker.traceLogin(2, 5);
        //***BI***

        if (TextUtils.isEmpty(username)) {
            // Checks run in a fixed order: username, then password, then agreement. The first
            // failure shows its toast and stops, and no verification starts until all three pass.
            // Example: an empty username with an unchecked box shows only username_empty.
            ToastUtils.show(
                    MDKTools.getString("username_empty")
            );
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(
                    MDKTools.getString("password_empty")
            );
            return;
        }
        if (!isChecked) {
            ToastUtils.show(
                    MDKTools.getString("read_user_agreement_first")
            );
            return;
        }
        //登录验证。
        ManMachineVerify.verify(
                mActivity.getSdkActivity(),
                "/shield/api/login",
                "login",
                null,
                null,
                username,
                new ManMachineVerify.MMVerifyCallback() {

                    // The callback defines only passed, so realLogin runs only after verification
                    // succeeds, with the ticket that verification returns.
                    @Override
                    public void passed(String ticket) {
                        realLogin(username, password, ticket);
                    }
                });
    }

    private void realLogin(final String username, final String password, String ticket) {
        // The subscriber shows a login_request progress notice, and the subscription joins
        // compositeSubscription at the end of the method.
        Subscription subscription =
                mModel
                        .login(username, password, ticket)
                        .subscribe(
                                new PhoneLoginEntityProgressSubscriber(mActivity.getSdkActivity()) {

                                    // Flags are checked in order and each branch returns:
                                    // reactivation, then device grant, then phone binding, then
                                    // the plain finish. A response carrying several flags takes
                                    // only the first. Example: with reactive and device grant both
                                    // set, the reactivation screen opens and this path never saves
                                    // the account.
                                    @Override
                                    public void call0(final PhoneLoginEntity parentEntity) {
                                        //***BI***
                                        MDKTracker.traceLogin(2, 6);
                                        //***BI***
                                        LoginEntity entity = parentEntity.getAccount();
                                        final Account account = entity.toAccount();
                                        // The account is tagged with the name the user typed and
                                        // with TYPE_ACCOUNT before any branch, so every path
                                        // stores or forwards the same Account.
                                        account.setLoginAccount(username);
                                        account.setType(Account.TYPE_ACCOUNT);
                                        if (parentEntity.isReactiveRequired()) {
                                            // Reactivation keeps the account only as the logging
                                            // account, not the current one. It neither saves the
                                            // account nor finishes this screen, and it passes a
                                            // class name string to the reactivation screen.
                                            MDKConfig.getInstance().setLoggingAccount(account);
                                            ReactivateAccountActivity.Companion.navigate(
                                                    "com.landaRen.sdk.platform.module.login.NewAccountLoginActivity"
                                            );
                                            return;
                                        }

                                        if (parentEntity.isDeviceGrantRequired()) {
                                            // Device grant saves the account and makes it current
                                            // before login verification starts. It passes the
                                            // verify mobile and type, plus booleans for whether
                                            // getMobile and getSafeMobile are non-empty. It then
                                            // finishes this screen without calling
                                            // goRealNameOrBack.
                                            MDKConfig
                                                    .getInstance()
                                                    .setCurrentAccount(
                                                            DBManager.getInstance().saveOrUpdate(
                                                                    account)
                                                    );
                                            //手动验证
                                            LoginManager
                                                    .getInstance()
                                                    .startLoginVerify(mActivity.getSdkActivity(),
                                                            entity.getVerifyMobile(),
                                                            entity.getVerifyType(),
                                                            !TextUtils.isEmpty(entity.getMobile()),
                                                            !TextUtils.isEmpty(entity.getSafeMobile()),
                                                            parentEntity
                                                    );
                                            mActivity.getSdkActivity().finish();
                                            return;
                                        }

                                        //是否需要绑定
                                        if (parentEntity.isSafeMobileRequired()) {
                                            // The login window is hidden while the bindSafePhone
                                            // flow runs and is shown again in both callbacks. On
                                            // success the login continues through
                                            // goRealNameOrBack. On failure the current account is
                                            // cleared and the login screen returns, with nothing
                                            // saved by this path.
                                            mActivity
                                                    .getSdkActivity()
                                                    .getWindow()
                                                    .getDecorView()
                                                    .setVisibility(View.GONE);
                                            BindManager
                                                    .Companion
                                                    .getInstance()
                                                    .bindSafePhone(new BindSafePhoneCallback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            goRealNameOrBack(parentEntity, account);
                                                            mActivity
                                                                    .getSdkActivity()
                                                                    .getWindow()
                                                                    .getDecorView()
                                                                    .setVisibility(View.VISIBLE);
                                                        }

                                                        @Override
                                                        public void onFailed() {
                                                            MDKConfig
                                                                    .getInstance()
                                                                    .clearCurrentAccount();

                                                            mActivity
                                                                    .getSdkActivity()
                                                                    .getWindow()
                                                                    .getDecorView()
                                                                    .setVisibility(View.VISIBLE);
                                                        }
                                                    }, account.getUid(), account.getToken(),
                                                            account.getEmail());
                                            return;
                                        }
                                        // No flag set: save the account and continue as a normal
                                        // login.
                                        goRealNameOrBack(parentEntity, account);
                                    }

                                    @Override
                                    public void onError(final Throwable e) {
                                        // After the base handling and the failure trace, messages
                                        // are posted to the UI thread. Only APIException is
                                        // handled: an unregistered phone opens the register tips,
                                        // and any other API error shows its message as a toast.
                                        // Other exception types get nothing from this block.
                                        super.onError(e);
                                        //***BI***
                                        MDKTracker.traceLogin(2, 7);
                                        //***BI***
                                        mActivity.getSdkActivity().runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (e instanceof APIException) {
                                                            if (((APIException) e).isPhoneNoReg()) {
                                                                LoginManager.getInstance()
                                                                        .showRegisterTips(
                                                                                mActivity
                                                                                        .getSdkActivity());
                                                            } else {
                                                                if (((APIException) e)
                                                                        .isEmailNoReg() && MDKTools
                                                                        .hasEmailRegister()) {
                                                                    ToastUtils.show(e.getMessage());
                                                                } else {
                                                                    ToastUtils.show(e.getMessage());
                                                                }
                                                            }
                                                        }
                                                    }
                                                });
                                    }

                                    @Override
                                    public String getNoticeText() {
                                        return MDKTools.getString("login_request");
                                    }

                                    @Override
                                    public boolean isApiExceptionShow() {
                                        // Returns false; for this request, each APIException
                                        // message is shown by onError above.
                                        return false;
                                    }
                                }
                        );
        compositeSubscription.add(subscription);
    }

    private void goRealNameOrBack(PhoneLoginEntity user, Account account) {
        // Password-login form of the overload, with isTapTap false.
        goRealNameOrBack(user, account, false);
    }

    /**
     * Persists the account with saveTapTapAccount for TapTap and saveOrUpdate otherwise, and makes
     * the returned record current. It then finishes the login screen before opening the next step.
     * The first matching flag wins: bind real name opens RealNameManager, modify real name and
     * real person open their screens with the entity, and with no flag the login result is
     * delivered with uid and token.
     */
    private void goRealNameOrBack(PhoneLoginEntity user, Account account, boolean isTapTap) {
        if (isTapTap) {
            MDKConfig
                    .getInstance()
                    .setCurrentAccount(
                            DBManager.getInstance().saveTapTapAccount(account)
                    );
        } else {
            MDKConfig
                    .getInstance()
                    .setCurrentAccount(
                            DBManager.getInstance().saveOrUpdate(account)
                    );
        }

        mActivity.getSdkActivity().finish();
        // Success analytics are sent only from the real-name success callback and from the no-flag
        // branch. The modify and face-verify screens send none from here, and a failed real-name
        // binding does nothing.
        if (user.needBindRealName()) {
            int from = isTapTap ? RealNameManager.TYPE_TAPTAP : RealNameManager.TYPE_LOGIN;
            RealNameManager.getInstance().open(new RealNameCallback() {
                @Override
                public void onSuccess() {
                    reportLoginSuccess();
                }

                @Override
                public void onFailed() {
                }
            }, from);
        } else if (user.needModifyRealName()) {
            ModifyRealNameActivity.Companion.navigate(user);
        } else if (user.needRealPerson()) {
            FaceVerifyActivity.Companion.navigate(user);
        } else {
            //不用实名
            LoginManager.getInstance().loginResult(account.getUid(), account.getToken(), false);
            LoginSuccessTipsManager.getInstance().showOld();
            reportLoginSuccess();
        }
    }

    private void reportLoginSuccess() {
        // Same three-way config split as the activity's open report: temple, then user, otherwise
        // passport.
        if (MDKConfig.getInstance().getInitConfig().isTemple()) {
            MDKTools.analysisReport("system_success");
        } else if (MDKConfig.getInstance().getInitConfig().isUser()) {
            MDKTools.analysisReport("player_success");
        } else {
            MDKTools.analysisReport("passport_success");
        }
    }

    /**
     * TapTap counterpart of realLogin, with no man-machine check and no device-grant branch.
     * backModel is used only when the server reports the TapTap account as unregistered.
     */
    public void taptapVerify(String macKey, String kid, final String backModel) {
        Subscription subscription =
                TapTapManager
                        .Companion
                        .getInstance()
                        .compilePresenterVerify(
                                mActivity.getSdkActivity(), mModel,
                                macKey, kid,
                                new Function1<PhoneLoginEntity, Unit>() {
                                    @Override
                                    public Unit invoke(final PhoneLoginEntity user) {
                                        // The account comes from toTapTapAccount and uses its
                                        // nickname as the login name. Reactivation and phone
                                        // binding follow the same rules as password login. Each
                                        // branch returns null as the Unit result, as Java code
                                        // implementing a Kotlin Function1 may.
                                        final Account account =
                                                user.getAccount().toTapTapAccount();
                                        account.setLoginAccount(account.getNickName());
                                        account.setType(Account.TYPE_TAPTAP);
                                        if (user.isReactiveRequired()) {
                                            MDKConfig.getInstance().setLoggingAccount(account);
                                            ReactivateAccountActivity.Companion.navigate(
                                                    "com.landaRen.sdk.platform.module.login.NewAccountLoginActivity"
                                            );
                                            return null;
                                        }

                                        //是否需要绑定
                                        if (user.isSafeMobileRequired()) {
                                            mActivity.getSdkActivity()
                                                    .getWindow()
                                                    .getDecorView()
                                                    .setVisibility(View.GONE);
                                            BindManager
                                                    .Companion
                                                    .getInstance()
                                                    .bindSafePhone(new BindSafePhoneCallback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            // isTapTap true makes goRealNameOrBack save through
                                                            // saveTapTapAccount and open real-name binding as
                                                            // TYPE_TAPTAP.
                                                            goRealNameOrBack(user, account, true);
                                                            mActivity.getSdkActivity()
                                                                    .getWindow().getDecorView()
                                                                    .setVisibility(View.VISIBLE);
                                                        }

                                                        @Override
                                                        public void onFailed() {
                                                            MDKConfig.getInstance()
                                                                    .clearCurrentAccount();
                                                            mActivity.getSdkActivity()
                                                                    .getWindow().getDecorView()
                                                                    .setVisibility(View.VISIBLE);
                                                        }
                                                    }, account.getUid(), account.getToken(),
                                                            account.getEmail());
                                            return null;
                                        }
                                        goRealNameOrBack(user, account, true);
                                        return null;
                                    }
                                },
                                new Function1<Throwable, Unit>() {
                                    @Override
                                    public Unit invoke(Throwable throwable) {
                                        // Non-API errors are dropped without a message. An
                                        // unregistered TapTap account starts phone binding with
                                        // the same mac key, kid and back target. Any other API
                                        // error shows its getDescrible text.
                                        if (!(throwable instanceof APIException)) {
                                            return null;
                                        }
                                        APIException apiException = (APIException) throwable;

                                        if (apiException.isTaptapNoReg()) {
                                            BindManager
                                                    .Companion
                                                    .getInstance()
                                                    .bindTaptapbyPhone(macKey, kid, backModel);
                                        } else {
                                            ToastUtils.show(apiException.getDescrible());
                                        }
                                        return null;
                                    }
                                });

        // A null subscription means no request was started. The failure is reported, a generic
        // login_failed toast is shown, and nothing is added to compositeSubscription.
        if (subscription == null) {
            //mac key 或 kid 为空，无法发起校验。
            MDKTools.analysisReport("taptap mac key or kid is empty");
            ToastUtils.show(MDKTools.getString("login_failed"));
        } else {
            compositeSubscription.add(subscription);

        }

    }
}
