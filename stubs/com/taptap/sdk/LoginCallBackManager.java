/*
 * Part of the TapTap login stand-in: turns the login screen's activity result into the
 * registered TapTapLoginCallback's answer.
 */
package com.taptap.sdk;

import android.app.Activity;
import android.content.Intent;

class LoginCallBackManager implements CallBackManager {

    TapTapLoginCallback<LoginResponse> callback;

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE) {
            return false;
        }
        if (callback == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            String name = data.getStringExtra(TapTapLoginActivity.EXTRA_NAME);
            AccessToken token = new AccessToken(data.getStringExtra(TapTapLoginActivity.EXTRA_KID),
                    data.getStringExtra(TapTapLoginActivity.EXTRA_MAC_KEY));
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(name));
            callback.onSuccess(new LoginResponse(token));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new IllegalStateException("TapTap login failed: " + resultCode));
        }
        return true;
    }
}
