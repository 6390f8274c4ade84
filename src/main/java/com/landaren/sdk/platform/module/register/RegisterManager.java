/*
 * Builds an SdkActivity intent whose "model" extra names the register screen to show, adds that
 * screen's arguments, and starts it from the caller's activity. The private helper screen is the
 * one place that checks for a null activity, so every public method only logs and opens nothing
 * when given none.
 */
package com.landaRen.sdk.platform.module.register;

import android.app.Activity;
import android.content.Intent;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.support.utils.LogUtils;

/**
 * Opens the register screens. "root" tells a register screen whether it was opened from the
 * login screen (Back returns there) or from the other register screen (Back returns to it).
 */
public class RegisterManager {

    private RegisterManager() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on the first getInstance call, without any
     * explicit locking.
     */
    private static class Inner {
        private static final RegisterManager INSTANCE = new RegisterManager();
    }

    public static RegisterManager getInstance() {
        return Inner.INSTANCE;
    }

    /** Phone registration opened from the login screen. */
    public void phoneRegister(Activity activity) {
        phoneRegister(activity, true);
    }

    /**
     * Both register methods take root from their caller, while the one-argument phoneRegister
     * always passes true.
     */
    public void phoneRegister(Activity activity, boolean root) {
        Intent intent = screen(activity, PhoneRegisterActivity.class.getName());
        if (intent == null) {
            return;
        }
        intent.putExtra("root", root);
        activity.startActivity(intent);
    }

    public void emailRegister(Activity activity, boolean root) {
        Intent intent = screen(activity, EmailRegisterActivity.class.getName());
        if (intent == null) {
            return;
        }
        intent.putExtra("root", root);
        activity.startActivity(intent);
    }

    /**
     * The screen that sends the code to a new e-mail and registers it with password. Back returns
     * to the e-mail register screen with the same root.
     */
    public void emailRegisterSendCode(Activity activity, String email, String password, boolean root) {
        Intent intent = screen(activity, EmailSendActivity.class.getName());
        if (intent == null) {
            return;
        }
        intent.putExtra("register_email", email);
        intent.putExtra("password", password);
        intent.putExtra("root", root);
        intent.putExtra("back_model", EmailRegisterActivity.class.getName());
        activity.startActivity(intent);
    }

    /**
     * Returns null instead of throwing when there is no activity, and each caller checks for null
     * before adding extras. The model value is the screen class's full name, for example
     * EmailSendActivity's.
     */
    private static Intent screen(Activity activity, String model) {
        if (activity == null) {
            LogUtils.w("no activity to open " + model + " from");
            return null;
        }
        Intent intent = new Intent(activity, SdkActivity.class);
        intent.putExtra("model", model);
        return intent;
    }
}
