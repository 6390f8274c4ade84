/*
 * Shows the replaceable "Login.RealName" screen inside an SdkActivity. It reads uid and token from
 * the launching intent and builds a RealNameLayout titled with the registered title element's
 * text. It then hands the layout that user info and sets it as the content view.
 */
package com.landaRen.sdk.platform.module.realname;

import android.content.Intent;

import com.torvinor.module.platform.trace.MDKTracker;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity;
import com.landaRen.sdk.platform.module.realname.view.RealNameLayout;

public class NewRealNameActivity extends BaseInterfaceActivity {

    private RealNameLayout mLayout;
    private String uid;
    private String token;

    public NewRealNameActivity(SdkActivity activity, Intent intent) {
        super("Login.RealName", activity);
        uid = intent.getStringExtra("uid");
        token = intent.getStringExtra("token");
        // The "Login.RealName.Title" element must already be registered, which
        // RealNameManager.open does before it shows this interface.
        mLayout = new RealNameLayout(activity, findElementById("Login.RealName.Title").getText());
        mLayout.setUserInfo(uid, token);
        activity.setContentView(mLayout);
        MDKTracker.traceRealName(1, 1);
    }

    @Override
    public String getBackModel() {
        return backModel;
    }

    @Override
    protected Intent getBackData() {
        // With no back intent there is nothing to return; otherwise the intent is tagged with
        // "from_model" so the target screen can tell it came from real-name.
        if (backIntent == null) return null;
        backIntent.putExtra("from_model", "real_name");
        return backIntent;
    }

    @Override
    public boolean interceptBackPressed() {
        return true;
    }

    /**
     * The system back is intercepted: closing the UI would leave the login without a result. The
     * screen's back button asks first.
     */
    @Override
    public void onBackPressed(boolean code, boolean clearTop) {
        if (code) {
            super.onBackPressed(code, clearTop);
        }
    }
}
