/*
 * Older real-name screen built on the MVP base: RealNameLayout forwards user actions to this
 * class, which passes the name and ID to RealNamePresenter together with the uid and token from
 * the intent. The presenter calls bindSuccess when binding succeeds. That method either hands off
 * to face verification or closes the screen and, in a plain login flow, completes the login.
 */
package com.landaRen.sdk.platform.module.realname;

import android.content.Intent;
import android.text.TextUtils;

import com.torvinor.module.platform.trace.MDKTracker;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.entity.BindRealNameEntity;
import com.landaRen.sdk.platform.entity.LoginEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager;
import com.landaRen.sdk.platform.module.realname.view.RealNameLayout;
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity;
import com.landaRen.sdk.platform.module.web.WebActivity;
import com.landaRen.sdk.platform.module.web.WebManager;
import com.landaren.combo.support.ToastUtils;

public class RealNameActivity extends BaseMvpActivity<RealNamePresenter>
        implements RealNameLayout.ActionListener {

    private RealNameLayout mLayout;
    private String uid;
    private String token;

    private String closeNotice;
    private String closeLeftBtn;
    private boolean isLoginCallback;

    public RealNameActivity(SdkActivity activity, Intent intent) {
        super(activity, intent);
        mLayout = new RealNameLayout(activity);
        activity.setContentView(mLayout);
        uid = intent.getStringExtra("uid");
        token = intent.getStringExtra("token");
        closeNotice = intent.getStringExtra("realname_close_notice");
        closeLeftBtn = intent.getStringExtra("realname_close_left_btn");
        // Defaults to true, so a caller that omits the extra gets the login-flow behaviour on both
        // close and success.
        isLoginCallback = intent.getBooleanExtra("is_login_callback", true);
        MDKTracker.traceRealName(1, 1);
        mLayout.setActionListener(this);
    }

    @Override
    protected RealNamePresenter getPresenter() {
        return new RealNamePresenter(this);
    }

    @Override
    public String getBackModel() {
        return backModel;
    }

    @Override
    protected Intent getBackData() {
        if (backIntent == null) return null;
        backIntent.putExtra("from_model", "real_name");
        return backIntent;
    }

    @Override
    public void onVerify(String name, String id) {
        mPresenter.verify(name, id, uid, token);
    }

    @Override
    public void onHelp() {
        WebManager.getInstance().load(MdkDomain.getWebRealNameQuestion(), null, null,
                WebActivity.TYPE_ACCOUNT, "", false);
    }

    @Override
    public void onBack() {
        // Goes through the deprecated tips dialog; an empty close notice is replaced by the
        // "realname_close_notice" string formatted with the "login" string.
        RealNameManager.getInstance().showTips(getSdkActivity(), backModel, isLoginCallback,
                TextUtils.isEmpty(closeNotice) ?
                        String.format(MDKTools.getString("realname_close_notice"), MDKTools.getString("login")) : closeNotice,
                closeLeftBtn, backIntent);
    }

    @Override
    public boolean interceptBackPressed() {
        return true;
    }

    /**
     * Called by RealNamePresenter after a bind that did not report failure; entity may be null,
     * and then the face-verification check is skipped entirely.
     */
    public void bindSuccess(BindRealNameEntity entity, String uid, String token) {
        ToastUtils.show(MDKTools.getString("realname_success"));
        // Runs before any navigation, so success is reported and the registered RealNameCallback
        // is notified even when face verification follows.
        RealNameManager.getInstance().callback(true);
        if (entity != null) {
            LoginEntity loginEntity = new LoginEntity();
            loginEntity.setUid(uid);
            loginEntity.setToken(token);
            // Name, mobile and email are copied from the current account only when one exists;
            // otherwise the entity carries just uid and token.
            Account account = MDKConfig.getInstance().getCurrentAccount();
            if (account != null) {
                loginEntity.setName(account.getNotNullName());
                loginEntity.setMobile(account.getNotNullMobile());
                loginEntity.setEmail(account.getNotNullEmail());
                loginEntity.setEmailVerify(account.getNotNullEmailVerify());
            }
            PhoneLoginEntity phoneLoginEntity = new PhoneLoginEntity(loginEntity);
            phoneLoginEntity
                    .updateRealPeopleInfo(entity.getOperation(), entity.getRealName(), entity.getIdCard());

            // When the updated entity still needs a real-person check, the face verification
            // screen takes over, and this method neither closes the screen nor sends the login
            // result.
            if (phoneLoginEntity.needRealPerson()) {
                FaceVerifyActivity.Companion.navigate(phoneLoginEntity);
                return;
            }
        }
        // The screen is closed first; the login result and the success tips follow only when there
        // is no back model to return to and the caller asked for the login callback.
        mSdkActivity.onCodeBackPressed();
        if (TextUtils.isEmpty(backModel) && isLoginCallback) {
            LoginManager.getInstance().loginResult(uid, token, false);
            LoginSuccessTipsManager.getInstance().showOld();
        }
    }
}
