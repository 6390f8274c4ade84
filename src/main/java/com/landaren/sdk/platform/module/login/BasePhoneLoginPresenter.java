/*
 * Shared phone-and-code login flow for BaseMvpActivity screens. getCaptcha checks the number, runs
 * a human-verification step and then requests an SMS code; login sends the number, the code and
 * the action that came back with that code. That action string links the two calls, so login must
 * follow a successful getCaptcha on the same presenter instance. After a successful login the
 * account is stored as the current phone account and the screen is finished; the flow then either
 * diverts to reactivation, real-name or face checks, or reports the login result. Subclasses react
 * through getCaptchaSuccess and loginSuccess.
 */
package com.landaRen.sdk.platform.module.login;

import android.text.TextUtils;

import rx.Subscription;
import com.torvinor.module.platform.http.ProgressSubscriber;
import com.landaRen.sdk.platform.callback.RealNameCallback;
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity;
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.config.ManMachineVerify;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity;
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager;
import com.landaRen.sdk.platform.module.realname.RealNameManager;
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity;
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity;
import com.landaRen.support.utils.Tools;
import com.landaren.combo.support.ToastUtils;

public abstract class BasePhoneLoginPresenter<T extends BaseMvpActivity, M extends PhoneLoginModel> extends BaseMvpPresenter<T, M> {

    /**
     * Holds the action from the last successful captcha reply. It is empty until then and reset to
     * empty when a captcha request fails, and login refuses to send while it is empty; the value
     * "Regist" marks the resulting account as new.
     */
    private String actionType = "";

    public BasePhoneLoginPresenter(T view, M model) {
        super(view, model);
    }

    /**
     * 暴露给子实现类
     *
     * @param action
     */
    protected abstract void getCaptchaSuccess(String action);

    /**
     * 暴露的登录子实现类
     *
     */
    protected abstract void loginSuccess();

    /**
     * 检查手机号格式
     *
     * @param callback
     */
    public void getCaptcha(String phone, IPhoneCaptchaCallback callback) {
        // The labeled block breaks out only for a non-empty number that Tools.isPhone accepts. Any
        // other input shows a toast and reaches the return, so no verification starts.
        check_phone:
        {
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(MDKTools.getString("phone_empty"));
            } else if (!Tools.isPhone(phone)) {
                ToastUtils.show(MDKTools.getString("invaild_phone"));
            } else {
                break check_phone;
            }
            return;
        }
        // The SMS request is sent only from passed, using the token that the verification step
        // hands back.
        ManMachineVerify.verify(mActivity.getSdkActivity(), "/shield/api/loginCaptcha", "login", null, phone, null, new ManMachineVerify.MMVerifyCallback() {
            @Override
            public void passed(String token) {
                realGetCaptcha(phone, token, callback);
            }

        });
    }

    /**
     * 获得验证码
     *
     * @param callback
     */
    private void realGetCaptcha(String phone, String token, IPhoneCaptchaCallback callback) {
        Subscription subscribe = mModel.sendCapcha(phone, token)
                .subscribe(new ProgressSubscriber<LoginOrRegistCaptchaResp>() {

                    @Override
                    public String getNoticeText() {
                        return MDKTools.getString("phone_message_request");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // Clearing the action on failure makes a later login stop at the
                        // no_captcha check instead of reusing an older action.
                        actionType = "";
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void call(LoginOrRegistCaptchaResp resp) {
                        ToastUtils.show(MDKTools.getString("captcha_success"));
                        // The action is stored before the subclass hook and the caller's callback
                        // run, so a login started from either of them already has it.
                        actionType = resp.getAction();
                        getCaptchaSuccess(actionType);
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                });
        compositeSubscription.add(subscribe);
    }

    /**
     * 登录逻辑
     *
     * @param phone
     * @param captcha
     * @param isAgree
     */
    public void login(String phone, String captcha, boolean isAgree) {
        // Defaults to a non-registration flow with no callback.
        login(phone, captcha, false, isAgree);
    }

    public void login(String phone, String captcha, boolean actionIsRegist, boolean isAgree) {
        login(phone, captcha, actionIsRegist, isAgree, null);
    }

    /**
     * 登录逻辑
     *
     * @param phone
     * @param captcha
     * @param isAgree
     */
    public void login(final String phone, String captcha, final boolean actionIsRegist, boolean isAgree, final IPhoneLoginCallback callback) {
        check_phone:
        {
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(MDKTools.getString("phone_empty"));
            } else if (!Tools.isPhone(phone)) {
                ToastUtils.show(MDKTools.getString("invaild_phone"));
            } else {
                break check_phone;
            }
            return;
        }
        // The code must be non-empty and exactly six characters; for example, "12345" shows
        // invaild_captcha and stops.
        check_captcha:
        {
            if (TextUtils.isEmpty(captcha)) {
                ToastUtils.show(MDKTools.getString("captcha_empty"));
            } else if (captcha.length() != 6) {
                ToastUtils.show(MDKTools.getString("invaild_captcha"));
            } else {
                break check_captcha;
            }
            return;
        }
        // Checks run in this order: phone, code, pending action, agreement. The first failure
        // shows one toast and nothing is sent.
        if (TextUtils.isEmpty(actionType)) {
            ToastUtils.show(MDKTools.getString("no_captcha"));
            return;
        }
        if (!isAgree) {
            ToastUtils.show(MDKTools.getString("read_user_agreement_first"));
            return;
        }
        Subscription subscribe = mModel.phoneLogin(phone, captcha, actionType)
                .subscribe(new ProgressSubscriber<PhoneLoginEntity>() {
                    @Override
                    public String getNoticeText() {
                        return MDKTools.getString("login_request");
                    }

                    @Override
                    public void onNext(PhoneLoginEntity phoneLoginEntity) {
                        super.onNext(phoneLoginEntity);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }

                    @Override
                    public void call(PhoneLoginEntity entity) {
                        // The caller's callback hears success before the account is handled, even
                        // when reactivation or real-name steps follow.
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        Account account = entity.getAccount().toAccount();
                        // Only the stored action decides the new-account mark; actionIsRegist
                        // picks only the analytics event and the real-name type.
                        if ("Regist".equals(actionType)) {
                            account.setNewAccount();
                        }
                        account.setLoginAccount(phone);
                        account.setType(Account.TYPE_PHONE);
                        // The account is saved as current and the screen finished before any
                        // branch, so each follow-up starts from a stored phone account.
                        MDKConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveOrUpdate(account));
                        mActivity.getSdkActivity().finish();
                        if (entity.isReactiveRequired()) {
                            MDKConfig.getInstance().setLoggingAccount(account);
                            // Reactivation is given this fully qualified screen class name as a
                            // string.
                            ReactivateAccountActivity.Companion.navigate("com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity");
                            return;
                        }
                        if (entity.needBindRealName()) {
                            RealNameManager.getInstance().open(new RealNameCallback() {
                                @Override
                                public void onSuccess() {
                                    // Success is reported as signin_phone_success for a
                                    // registration and as sms_success otherwise; failure reports
                                    // nothing.
                                    if (actionIsRegist) {
                                        MDKTools.analysisReport("signin_phone_success");
                                    } else {
                                        MDKTools.analysisReport("sms_success");
                                    }
                                }

                                @Override
                                public void onFailed() {
                                }
                            }, !actionIsRegist ? RealNameManager.TYPE_LOGIN : RealNameManager.TYPE_REGISTER);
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
                        // On the plain success path, the uid and token come straight from the
                        // server entity, and then the tips and the subclass hook run.
                        LoginManager.getInstance().loginResult(entity.getAccount().getUid(), entity.getAccount().getToken(), false);
                        LoginSuccessTipsManager.getInstance().showOld();
                        loginSuccess();
                    }
                });
        compositeSubscription.add(subscribe);
    }

    /**
     * Optional; every use of these callbacks is null-checked.
     */
    public interface IPhoneCaptchaCallback {
        void onSuccess();

        void onFailed();
    }

    public interface IPhoneLoginCallback {
        void onSuccess();

        void onFailed();
    }
}
