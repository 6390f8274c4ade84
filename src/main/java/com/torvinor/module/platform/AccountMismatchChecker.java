/*
 * Compares the openId of the framework's stored user data with the uid of the current account. On
 * a mismatch it shows a toast asking the user to log in again.
 */
package com.torvinor.module.platform;

import android.app.Activity;

import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.support.utils.ToastUtils;
import com.torvinor.module.platform.data.SDKData;
import com.torvinor.module.platform.data.UserData;
import com.torvinor.module.platform.utils.PlatformTools;

/**
 * Tells whether the SDK's current account is another one than the account the game's login was
 * confirmed for (the SDK switched accounts and the game has not logged in again).
 */
public class AccountMismatchChecker {

    private AccountMismatchChecker() {
    }

    /**
     * True when both a confirmed login and a current account exist and their uids differ; the
     * user is then asked to log in again. With either missing there is nothing to compare.
     */
    public static boolean isMismatch(Activity activity) {
        UserData userData = SDKData.Companion.getInstance().getUserData();
        Account account = MDKConfig.getInstance().getCurrentAccount();
        // For example, openId "a" and uid "b" show the toast and return true; equal ids, or a
        // missing side, return false with no toast.
        if (userData == null || account == null || userData.getOpenId().equals(account.getUid())) {
            return false;
        }
        // The text is looked up by the name combo_re_login through PlatformTools.
        ToastUtils.show(activity, PlatformTools.getString("combo_re_login"));
        return true;
    }
}
