/*
 * Auto-login screen: reports and traces the visit, shows a notice layout, reads uid, token and
 * username from the intent, and immediately asks AutoLoginNoticePresenter to verify them. Back
 * presses are intercepted, and closing the screen fades it out.
 */
package com.landaRen.sdk.platform.module.login;

import android.content.Intent;

import com.torvinor.module.platform.trace.MDKTracker;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.module.login.view.AutoLoginNoticeNewLayout;

public class AutoLoginNoticeActivity extends BaseMvpActivity<AutoLoginNoticePresenter> {

    private AutoLoginNoticeNewLayout mLayout;

    private String token;
    private String uid;
    private String username;


    public AutoLoginNoticeActivity(SdkActivity activity, Intent intent) {
        super(activity);
        MDKTools.analysisReport("autologin");

        //***BI***
        MDKTracker.traceLogin(3, 1);
        //***BI***

        mLayout = new AutoLoginNoticeNewLayout(activity);
        activity.setContentView(mLayout);
        // Missing extras arrive as null and are passed to startVerify unchanged.
        token = intent.getStringExtra("token");
        uid = intent.getStringExtra("uid");
        username = intent.getStringExtra("username");

        //开始验证。
        mPresenter.startVerify(uid, token, username);
    }

    @Override
    protected AutoLoginNoticePresenter getPresenter() {
        return new AutoLoginNoticePresenter(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Enter animation 0 with a fade_out exit, applied after the base finish.
        this.getSdkActivity().overridePendingTransition(0, android.R.anim.fade_out);
    }

    public void setAccount(String name) {
    }

    @Override
    public boolean interceptBackPressed() {
        // Returns true for every back press, and takes no other action here.
        return true;
    }
}
