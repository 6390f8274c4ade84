package com.landaRen.sdk.platform.module.logout;

import com.landaRen.sdk.platform.callback.LogoutCallback;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.module.init.InitManager;
import com.landaRen.support.utils.PreferenceTools;

public class LogoutManager {

    private static class Inner{
        private static final LogoutManager INSTANCE = new LogoutManager();
    }

    private LogoutCallback mCallback;

    public static LogoutManager getInstance() {
        return Inner.INSTANCE;
    }

    public void logout(LogoutCallback callback) {
        logout(callback, true);
    }

    /**
     * Notifies the callback and, if isLogout is set, clears the current account <br/>
     */
    public void logout(LogoutCallback callback, boolean isLogout) {
        // The activity check runs before anything is stored, so this failure leaves the previously
        // stored callback untouched.
        if (MDKTools.isActivityEmpty()){
            if (callback != null) {
                callback.onFailed("please init first");
            }
            return;
        }
        // This is stored before the init check, so a not-initialised failure still replaces the
        // stored callback.
        mCallback = callback;
        // 检查是否初始完成
        if (!InitManager.getInstance().isInit()) {
            if (callback != null) {
                callback.onFailed("还没有初始化");
            }
            return;
        }

        // Success is reported before the account is cleared, so the callback still sees the cached
        // account.
        if (mCallback != null) {
            mCallback.onSuccess();
        }

        // 清除当前账号缓存的信息
        if(isLogout){
            MDKConfig.getInstance().clearCurrentAccount();
            // The next login lets the user pick the account (switch account) rather than logging
            // the stored one in by itself.
            PreferenceTools.saveBoolean(MDKConfig.getInstance().getActivity(), "login_status", true);
        }
    }

    /**
     * Reports success the same way as logout but keeps the current account cached.
     */
    public void switchRole(LogoutCallback callback){
        logout(callback, false);
    }

}
