/*
 * Stand-in for TapTap's LoginManager (com.taptap.sdk.LoginManager): login opens the stand-in TapTap
 * login screen for a result, which the host activity hands back through its CallBackManager.
 */
package com.taptap.sdk;

import android.app.Activity;
import android.content.Intent;

public final class LoginManager {

    static final int REQUEST_CODE = 0x7a7;

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallBackManager callbackManager, TapTapLoginCallback<LoginResponse> callback) {
        ((LoginCallBackManager) callbackManager).callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, String... permissions) {
        // The permissions are ignored in this stub, unlike the TapTap SDK, where they are the
        // scopes the user is asked to grant.
        Intent intent = new Intent(activity, TapTapLoginActivity.class);
        intent.putExtra(TapTapLoginActivity.EXTRA_CLIENT_ID, TapTapSdk.clientId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
