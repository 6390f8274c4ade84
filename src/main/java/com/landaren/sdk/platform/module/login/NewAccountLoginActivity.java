/*
 * Opens the account login screen: the constructor reports which variant opened, records a trace
 * step, reads the configured back-button visibility and sets an AccountLoginLayout as the host's
 * content view, then keeps the layout's user info in step with later interface updates.
 */
package com.landaRen.sdk.platform.module.login;

import android.content.Intent;

import com.torvinor.module.platform.trace.MDKTracker;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.module.login.view.AccountLoginLayout;
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity;
import com.landaren.combo.plugin.ui.AbstractComboUIEvent;
import com.landaren.combo.plugin.ui.ComboElement;
import com.landaren.combo.plugin.ui.IUILifecycle;
import com.landaren.combo.plugin.ui.ReplaceableUIManager;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class NewAccountLoginActivity extends BaseInterfaceActivity {

    private AccountLoginLayout mLayout;

    public NewAccountLoginActivity(SdkActivity sdkActivity, Intent intent) {
        super("Login.AccountLogin", sdkActivity);
        reportOpen();
        MDKTracker.traceLogin(2, 1);
        AbstractComboUIEvent<? extends IUILifecycle> interfaceEvent = ReplaceableUIManager.INSTANCE.getInterfaceEvent("Login.AccountLogin");
        // Passed to the layout so the back button follows the configured element.
        boolean back = interfaceEvent.elementsManager().getElement("Login.AccountLogin.BackButton").getVisible();
        interfaceEvent.registerUpdateListener(new Function1<List<? extends ComboElement>, Unit>() {
            @Override
            public Unit invoke(List<? extends ComboElement> comboElements) {
                // Each update puts the first element's text in as the user value, with an empty
                // second value; mLayout is read when the callback runs, not when it is registered.
                mLayout.setUserInfo(comboElements.get(0).getText(),"");
                return null;
            }
        });
        mLayout = new AccountLoginLayout(sdkActivity,back);
        sdkActivity.setContentView(mLayout);
    }

    private void reportOpen() {
        // isTemple wins when both flags are set, giving "system_show"; otherwise isUser picks
        // "player_show" over "passport_show".
        if (MDKConfig.getInstance().getInitConfig().isTemple()) {
            MDKTools.analysisReport("system_show");
        } else {
            if (MDKConfig.getInstance().getInitConfig().isUser()) {
                MDKTools.analysisReport("player_show");
            } else {
                MDKTools.analysisReport("passport_show");
            }
        }
    }
}
