/*
 * Carries out captcha, guest and TapTap logins for PhoneLoginActivity on top of
 * BasePhoneLoginPresenter. taptapVerify passes the token to the TapTap manager, and its success
 * callback routes the account through reactivation, safe-phone binding or straight to
 * goRealNameOrBack. That method saves the account, closes the host activity and then opens the
 * next identity step or reports the login result.
 */
package com.landaRen.sdk.platform.module.login;

import android.view.View;

import rx.Subscription;
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback;
import com.landaRen.sdk.platform.callback.RealNameCallback;
import com.landaRen.sdk.platform.common.third.TapTapManager;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.module.bind.BindManager;
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity;
import com.landaRen.sdk.platform.module.realname.RealNameManager;
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity;
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity;
import com.landaRen.support.http.APIException;
import com.landaren.combo.support.ToastUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PhoneLoginPresenter extends BasePhoneLoginPresenter<PhoneLoginActivity, PhoneLoginModel> {

    public PhoneLoginPresenter(PhoneLoginActivity activity) {
        super(activity, new PhoneLoginModel());
    }

    @Override
    protected void loginSuccess() {
        MDKTools.analysisReport("sms_success");
    }

    @Override
    public void getCaptchaSuccess(String action) {
        MDKTools.analysisReport("sms_send");
        // Lets the activity start the layout's timing once the captcha request succeeds.
        mActivity.getCaptchaSuccess();
    }

    public void guestLogin() {
        LoginManager.getInstance().showBindAccountTips(true);
    }

    public void taptapVerify(String macKey, String kid, String backActivityName) {
        Subscription subscription = TapTapManager.Companion.getInstance().compilePresenterVerify(mActivity.getSdkActivity(), mModel, macKey, kid, new Function1<PhoneLoginEntity, Unit>() {
            @Override
            public Unit invoke(PhoneLoginEntity phoneLoginEntity) {
                // The account is converted to its TapTap form, its nickname becomes the login name
                // and its type is forced to TYPE_TAPTAP before any branch uses it.
                Account account = phoneLoginEntity.getAccount().toTapTapAccount();
                account.setLoginAccount(account.getNickName());
                account.setType(Account.TYPE_TAPTAP);
                if (phoneLoginEntity.isReactiveRequired()) {
                    //需要重新激活，前置跳转到激活页面
                    MDKConfig.getInstance().setLoggingAccount(account);
                    // The account was kept as the logging account rather than the current one, and
                    // NewPhoneLoginActivity is the screen the reactivation page is given to return
                    // to.
                    ReactivateAccountActivity.Companion.navigate("com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity");
                    return null;
                } else if (phoneLoginEntity.isSafeMobileRequired()) {//绑定手机号
                    // The host window is hidden while the safe-phone binding runs and shown again
                    // on both success and failure; failure also clears the current account, so no
                    // login result is reported.
                    mActivity.getSdkActivity().getWindow().getDecorView().setVisibility(View.GONE);
                    BindManager.Companion.getInstance().bindSafePhone(new BindSafePhoneCallback() {
                        @Override
                        public void onSuccess() {
                            goRealNameOrBack(phoneLoginEntity, account, true);
                            mActivity.getSdkActivity().getWindow().getDecorView().setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailed() {
                            MDKConfig.getInstance().clearCurrentAccount();
                            mActivity.getSdkActivity().getWindow().getDecorView().setVisibility(View.VISIBLE);
                        }

                    }, phoneLoginEntity.getAccount().getUid(), phoneLoginEntity.getAccount().getToken(), phoneLoginEntity.getAccount().getEmail());
                    return null;
                } else {
                    goRealNameOrBack(phoneLoginEntity, account, true);
                    return null;

                }
            }
        }, new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                if (throwable instanceof APIException) {
                    APIException apiException = (APIException) throwable;
                    if (apiException.isTaptapNoReg()) {
                        // An unregistered TapTap account goes to binding by phone with the same
                        // mac_key, kid and return screen; other API errors toast their
                        // description, and other throwables show nothing.
                        BindManager.Companion.getInstance().bindTaptapbyPhone(macKey, kid, backActivityName);
                    } else {
                        ToastUtils.show(apiException.getDescrible());

                    }
                }
                return null;

            }
        });
        // A null return is treated as a failed start, with an analysis event and a "login_failed"
        // toast; a live subscription is added to compositeSubscription alongside the presenter's
        // other requests.
        if (subscription == null) {
            MDKTools.analysisReport("taptap mac key or kid is empty");
            ToastUtils.show(MDKTools.getString("login_failed"));
        } else {
            compositeSubscription.add(subscription);

        }
    }

    private void goRealNameOrBack(PhoneLoginEntity phoneLoginEntity, Account account, boolean isTaptap) {
        if (isTaptap) {
            // TapTap accounts are stored through saveTapTapAccount and others through
            // saveOrUpdate; the returned account, not the argument, becomes the current account.
            MDKConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveTapTapAccount(account));
        } else {
            MDKConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveOrUpdate(account));

        }
        // The login screen is closed before any follow-up step is opened.
        mActivity.getSdkActivity().finish();
        // Checks run in a fixed order and only the first that holds acts: real-name binding, then
        // real-name modification, then face verification; loginResult and loginSuccess run only
        // when none is needed.
        if (phoneLoginEntity.needBindRealName()) {
            int type=RealNameManager.TYPE_LOGIN;
            if (isTaptap){
                type=RealNameManager.TYPE_TAPTAP; //触发时机，1=手机号登录，5=taptap
            }
            RealNameManager.getInstance().open(new RealNameCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailed() {

                }
            },type);
        } else if (phoneLoginEntity.needModifyRealName()) {
            ModifyRealNameActivity.Companion.navigate(phoneLoginEntity);
        } else if (phoneLoginEntity.needRealPerson()) {
            FaceVerifyActivity.Companion.navigate(phoneLoginEntity);
        } else {
            LoginManager.getInstance().loginResult(phoneLoginEntity.getAccount().getUid(), phoneLoginEntity.getAccount().getToken(), false);
            loginSuccess();
        }
    }

}
