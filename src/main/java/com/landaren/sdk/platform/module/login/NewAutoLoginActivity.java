/*
 * Shows a loading notice during automatic login: the constructor reports the "autologin" event,
 * records a trace step and sets an AutoLoginNoticeNewLayout as the host's content view.
 */
package com.landaRen.sdk.platform.module.login;

import android.content.Intent;

import com.torvinor.module.platform.trace.MDKTracker;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.module.login.view.AutoLoginNoticeNewLayout;
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity;

public class NewAutoLoginActivity extends BaseInterfaceActivity {

    private AutoLoginNoticeNewLayout mLayout;

    public NewAutoLoginActivity(SdkActivity sdkActivity, Intent intent) {
        super("Common.Loading", sdkActivity);
        MDKTools.analysisReport("autologin");
        MDKTracker.traceLogin(3, 1);
        mLayout = new AutoLoginNoticeNewLayout(sdkActivity);
        sdkActivity.setContentView(mLayout);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish(), so the host activity fades out with no enter animation.
        getSdkActivity().overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public boolean interceptBackPressed() {
        // Returns true on every call, with no condition on the screen's state.
        return true;
    }
}
