/*
 * Runs the phone login screen on the MVP base. The layout's button actions arrive through the
 * ActionListener methods and are handed to PhoneLoginPresenter, which calls back
 * getCaptchaSuccess. Intent extras prefill the number and may uncheck the agreement box, and the
 * back flag set in the constructor later picks the screen getBackModel returns.
 */
package com.landaRen.sdk.platform.module.login;

import android.content.Intent;
import android.text.TextUtils;

import com.torvinor.module.platform.trace.MDKTracker;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity;
import com.landaRen.sdk.platform.common.third.TapTapManager;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.module.login.view.PhoneLoginLayout;
import com.landaRen.sdk.platform.module.web.WebManager;
import com.landaren.combo.support.ToastUtils;
import com.taptap.sdk.LoginResponse;

public class PhoneLoginActivity extends BaseMvpActivity<PhoneLoginPresenter> implements PhoneLoginLayout.ActionListener {

    private PhoneLoginLayout mLayout;
    private boolean back;

    public PhoneLoginActivity(SdkActivity sdkActivity, Intent intent) {
        super(sdkActivity);
        MDKTools.analysisReport("sms_show");

        MDKTracker.traceLogin(1, 1);

        // With the account config set the back button always shows; otherwise it shows only when
        // DBManager returns a saved non-TapTap account.
        if (MDKConfig.getInstance().getInitConfig().isAccount()) {
            back = true;
        } else {
            back = DBManager.getInstance().getFirstNotTapTap() != null;
        }
        mLayout = new PhoneLoginLayout(sdkActivity, back);
        sdkActivity.setContentView(mLayout);
        mLayout.setListener(this);

        String phone = intent.getStringExtra("username");
        // The extra defaults to true, so the agreement box is unchecked only when the caller
        // passes false explicitly.
        if (!intent.getBooleanExtra("check_agreement_status", true)) {
            mLayout.setAgreementCheck(false);
        }
        // A non-empty "username" extra wins; otherwise the number comes from LoginManager only
        // when its type is Account.TYPE_PHONE, and in other cases the field is left as the layout
        // built it.
        if (!TextUtils.isEmpty(phone)) {
            mLayout.setPhone(phone);
        } else {
            if (LoginManager.getInstance().type == Account.TYPE_PHONE) {
                mLayout.setPhone(LoginManager.getInstance().account);
            }
        }
    }

    @Override
    protected PhoneLoginPresenter getPresenter() {
        return new PhoneLoginPresenter(this);
    }

    @Override
    public void onEnterGame(String number, String captcha) {
        MDKTools.analysisReport("login_phone_entergame_click");

        MDKTracker.traceLogin(1, 5);
        // Trace step 5 is recorded before the request, then 6 or 7 when the callback reports
        // success or failure; the agreement state is passed on, not checked here.
        mPresenter.login(number, captcha, false, mLayout.isUserAgreementChecked(), new BasePhoneLoginPresenter.IPhoneLoginCallback() {
            @Override
            public void onSuccess() {
                MDKTracker.traceLogin(1, 6);
            }

            @Override
            public void onFailed() {
                MDKTracker.traceLogin(1, 7);
            }
        });
    }

    @Override
    public void onCaptcha(String phone) {
        MDKTools.analysisReport("login_phone_sms_click");

        MDKTracker.traceLogin(1, 2);
        mPresenter.getCaptcha(phone, new BasePhoneLoginPresenter.IPhoneCaptchaCallback() {
            @Override
            public void onSuccess() {
                MDKTracker.traceLogin(1, 3);
            }

            @Override
            public void onFailed() {
                MDKTracker.traceLogin(1, 4);
            }
        });
    }

    @Override
    public void onGuest() {
        // Guest login is refused with a toast while the agreement is unchecked, and nothing
        // reaches the presenter in that case.
        if (!mLayout.isUserAgreementChecked()) {
            ToastUtils.show(MDKTools.getString("read_user_agreement_first"));
            return;
        }
        mPresenter.guestLogin();
    }

    @Override
    public void onEmail() {
        LoginManager.getInstance().accountLogin(null);
    }

    @Override
    public void onTapTap(LoginResponse response) {
        // A null response does nothing; otherwise the token's mac_key and kid go to the presenter
        // with this class name, which the presenter passes on if the TapTap account must be bound
        // by phone.
        if (response != null) {
            mPresenter.taptapVerify(response.token.mac_key, response.token.kid, getClass().getName());
        }
    }

    @Override
    public void onUserAgreementClick() {
        WebManager.getInstance().load(MdkDomain.getUserAgreement(), "", null, 2, MDKTools.getString("user_agreement"), false);
    }

    @Override
    public void onUserPrivacyClick() {
        WebManager.getInstance().load(MdkDomain.getPrivacyAgreement(), "", null, 2, MDKTools.getString("privacy"), false);
    }

    public void getCaptchaSuccess() {
        mLayout.startTiming();
    }

    @Override
    protected String getBackModel() {
        // The account config takes precedence, returning NewAccountLoginActivity even when back is
        // false; a true back flag returns SelectUiActivity; otherwise the base class decides.
        if (MDKConfig.getInstance().getInitConfig().isAccount()) {
            return "com.landaRen.sdk.platform.module.login.NewAccountLoginActivity";
        } else if (back) {
            return "com.landaRen.sdk.platform.module.login.SelectUiActivity";
        }
        return super.getBackModel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the TapTap manager after the base class handles it.
        TapTapManager.Companion.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // The bind-account tips are torn down before the base class destroys the screen.
        LoginManager.getInstance().destroyBindAccountTips();
        super.onDestroy();
    }
}
