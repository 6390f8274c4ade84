/*
 * Lazily created singleton that opens the user center web page for the signed-in account after
 * checking that an activity exists and someone is logged in.
 */
package com.landaRen.sdk.platform.module;

import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.module.web.WebActivity;
import com.landaRen.sdk.platform.module.web.WebManager;
import com.landaRen.support.utils.LogUtils;
import com.landaren.combo.support.ToastUtils;

public class UiManager {
    private UiManager() {
    }

    private static class UiHolder {
        private static final UiManager INSTANCE = new UiManager();
    }

    public static UiManager getInstance() {
        return UiHolder.INSTANCE;
    }


    public void openUserCenter() {
        if (MDKTools.isActivityEmpty()) {
            LogUtils.e("please init first");
            return;
        }
        if (MDKConfig.getInstance().getCurrentAccount() == null) {
            ToastUtils.show(MDKTools.getString("login_first"));
            return;
        }
        // Guest accounts send an empty token and uid; other accounts fill both from the current
        // account.
        String token = "";
        String uid = "";
        if (MDKConfig.getInstance().getCurrentAccount().getType() != Account.TYPE_GUEST) {
            token = MDKConfig.getInstance().getCurrentAccount().getToken();
            uid = MDKConfig.getInstance().getCurrentAccount().getUid();
        }
        String url = MdkDomain.getWebUserCenter();
        if (MDKConfig.getInstance().getCurrentAccount().getType() == Account.TYPE_TAPTAP) {
            url += "&plat=taptap";
        }
        // The domain template is filled in order with token, uid, combo id and game key; the
        // platform parameter for the one account type is appended before formatting and passes
        // through it unchanged.
        WebManager.getInstance().load(String.format(url, token, uid, MDKConfig.getInstance().getGameConfig().getComboId(), MDKConfig.getInstance().getGameConfig().getGameKey()), null, null, WebActivity.TYPE_USER_CENTER, MDKTools.getString("user_center"));
    }

}
