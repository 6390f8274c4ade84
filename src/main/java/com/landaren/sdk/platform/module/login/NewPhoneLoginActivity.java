/*
 * Shows the phone login screen for the "Login.PhoneLogin" interface: it reports "sms_show",
 * records a trace step and sets a PhoneLoginLayout as the host's content view.
 */
package com.landaRen.sdk.platform.module.login;

import android.content.Intent;

import com.torvinor.module.platform.trace.MDKTracker;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity;
import com.landaRen.sdk.platform.module.login.view.PhoneLoginLayout;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

public class NewPhoneLoginActivity extends BaseInterfaceActivity {

    private boolean back;

    private PhoneLoginLayout mLayout;

    public NewPhoneLoginActivity(SdkActivity sdkActivity, Intent intent) {
        super("Login.PhoneLogin", sdkActivity);
        MDKTools.analysisReport("sms_show");
        MDKTracker.traceLogin(1, 1);
        // Back-button visibility comes only from the configured "Login.PhoneLogin.BackButton"
        // element, and the field keeps that value after the layout is built.
        back = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.PhoneLogin").elementsManager().getElement("Login.PhoneLogin.BackButton").getVisible();
        mLayout = new PhoneLoginLayout(sdkActivity,back);
        sdkActivity.setContentView(mLayout);
    }
}
