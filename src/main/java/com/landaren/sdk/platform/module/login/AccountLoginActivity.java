/*
 * Account-and-password login screen: the constructor reports the view, chooses a layout variant
 * from init config and stored accounts, and prefills fields from the launching intent or from the
 * last account login. Layout buttons call back through the OnClickListener methods. Password,
 * guest and TapTap logins go to AccountLoginPresenter, while register, forgot-password, phone
 * login and the agreement links go straight to their managers. Activity results are also forwarded
 * to TapTapManager.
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
import com.landaRen.sdk.platform.module.login.view.AccountLoginLayout;
import com.landaRen.sdk.platform.module.register.RegisterManager;
import com.landaRen.sdk.platform.module.web.WebManager;
import com.landaren.combo.support.ToastUtils;
import com.taptap.sdk.LoginResponse;

public class AccountLoginActivity extends BaseMvpActivity<AccountLoginPresenter> implements AccountLoginLayout.OnClickListener {

    private AccountLoginLayout mLayout;

    public AccountLoginActivity(SdkActivity activity, Intent intent) {
        super(activity);
        reportOpen();

        //***BI***
        MDKTracker.traceLogin(2, 1);
        //***BI***

        if (!MDKConfig.getInstance().getInitConfig().isNormal()
                && !MDKConfig.getInstance().getInitConfig().isAccount()
                && DBManager.getInstance().getFirstByType(Account.TYPE_ACCOUNT) == null) {
            // Layout choice: this two-argument false variant is built when config is neither
            // normal nor account and no TYPE_ACCOUNT record is stored. Otherwise, normal config
            // always gets the default layout. Every remaining case gets the default layout only
            // when DBManager holds any stored account. Example: account config with an empty
            // database skips this branch, then reaches the false variant below at the getFirst
            // check.
            mLayout = new AccountLoginLayout(activity, false);
        } else {
            if (MDKConfig.getInstance().getInitConfig().isNormal()) {
                mLayout = new AccountLoginLayout(activity);
            } else {
                if (DBManager.getInstance().getFirst() != null) {
                    mLayout = new AccountLoginLayout(activity);
                } else {
                    mLayout = new AccountLoginLayout(activity, false);
                }
            }
        }

        activity.setContentView(mLayout);
        mLayout.setClickListener(this);

        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");
        // getBooleanExtra defaults to true, so the agreement box is unchecked only when the caller
        // explicitly passes false; a missing extra leaves the layout's own state.
        Boolean checkAgreementStatus = intent.getBooleanExtra("check_agreement_status", true);

        if (!checkAgreementStatus) {
            mLayout.setAgreementCheck(false);
        }

        // Prefill rule: when both extras are empty, the last login is reused only if its type was
        // TYPE_ACCOUNT, and then only the account name with a null password. If either extra is
        // present, both go to the layout as given, so one of them may be null.
        if (TextUtils.isEmpty(username) && TextUtils.isEmpty(password)) {
            if (LoginManager.getInstance().type == Account.TYPE_ACCOUNT) {
                mLayout.setUserInfo(LoginManager.getInstance().account, null);
            }
        } else {
            mLayout.setUserInfo(username, password);
        }
    }

    /**
     * The event name follows init config: temple sends system_show, user sends player_show, and
     * anything else sends passport_show. The presenter's reportLoginSuccess uses the same
     * three-way split for the success event.
     */
    private void reportOpen() {
        if (MDKConfig.getInstance().getInitConfig().isTemple()) {
            MDKTools.analysisReport("system_show");
        } else if (MDKConfig.getInstance().getInitConfig().isUser()) {
            MDKTools.analysisReport("player_show");
        } else {
            MDKTools.analysisReport("passport_show");
        }
    }

    @Override
    protected AccountLoginPresenter getPresenter() {
        return new AccountLoginPresenter(this);
    }

    /**
     * Back target by config: normal mode returns NewPhoneLoginActivity. Otherwise it returns
     * SelectUiActivity when account mode has any stored account, or when a TYPE_ACCOUNT record is
     * stored in any mode. It returns an empty string in every other case.
     */
    @Override
    protected String getBackModel() {
        if (MDKConfig.getInstance().getInitConfig().isNormal()) {
            return "com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity";
        } else if (MDKConfig.getInstance().getInitConfig().isAccount()
                && DBManager.getInstance().getFirst() != null) {
            return "com.landaRen.sdk.platform.module.login.SelectUiActivity";
        } else if (DBManager.getInstance().getFirstByType(Account.TYPE_ACCOUNT) != null) {
            return "com.landaRen.sdk.platform.module.login.SelectUiActivity";
        }
        return "";

    }

    @Override
    public void register() {
        RegisterManager.getInstance().phoneRegister(mSdkActivity);
    }

    @Override
    public void forgetPwd() {
        MDKTools.analysisReport("login_account_forgot_click");
        LoginManager.getInstance().showWeb(MdkDomain.getWebForgetPwd());
    }

    /**
     * The checkbox state is passed through unchecked here; the presenter tests it after username
     * and password, so an empty field is reported first.
     */
    @Override
    public void enterGame(String username, String password) {
        MDKTools.analysisReport("login_account_entergame_click");
        mPresenter.login(username, password, mLayout.isUserAgreementChecked());
    }

    /**
     * After the base handling, results are forwarded to TapTapManager so a TapTap login started
     * from this screen receives its activity result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TapTapManager.Companion.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Guest login is blocked with a toast until the agreement box is checked, because the
     * presenter's guestLogin does not check it again.
     */
    @Override
    public void onGuest() {
        if (!mLayout.isUserAgreementChecked()) {
            ToastUtils.show(
                    MDKTools.getString("read_user_agreement_first")
            );
            return;
        }
        mPresenter.guestLogin();
    }

    @Override
    public void onPhone() {
        LoginManager.getInstance().phoneLogin(null);
    }

    @Override
    public void onTapTap(LoginResponse response) {
        // Only the token's mac_key and kid are sent on, together with this class's name, which the
        // presenter hands to bindTaptapbyPhone as the back target if the TapTap account is
        // unregistered.
        mPresenter.taptapVerify(response.token.mac_key, response.token.kid, getClass().getName());
    }

    @Override
    public void onUserAgreementClick() {
        // Both agreement links call load with the same fixed arguments and differ only in URL and
        // title string.
        WebManager.getInstance()
                .load(
                        MdkDomain.getUserAgreement(),
                        "",
                        null,
                        2,
                        MDKTools.getString("user_agreement"),
                        false);
    }

    @Override
    public void onUserPrivacyClick() {
        WebManager
                .getInstance()
                .load(
                        MdkDomain.getPrivacyAgreement(),
                        "",
                        null,
                        2,
                        MDKTools.getString("privacy"),
                        false);
    }

    @Override
    public void onDestroy() {
        // Removes the bind-account tips that the presenter's guestLogin shows, before the base
        // cleanup runs.
        LoginManager.getInstance().destroyBindAccountTips();
        super.onDestroy();
    }
}
