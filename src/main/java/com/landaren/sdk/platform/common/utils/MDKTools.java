/*
 * Static helpers that read global state from MDKConfig and BaseInfo: channel strings and config
 * switches, analytics and Kibana reporting tagged with the current account, lenient int parsing,
 * toast-or-log output, and opening the web verification for a real-name change. Every Kibana
 * report passes through getKibanaData, which adds account and version fields to the caller's map
 * before it is sent.
 */
package com.landaRen.sdk.platform.common.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.torvinor.support.base.BaseDataReport;
import com.torvinor.support.base.BaseInfo;
import com.torvinor.support.base.KibanaDataReport;
import com.landaRen.sdk.analysis.AnalysisSDK;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameService;
import com.landaRen.sdk.platform.module.realname.modify.ModifyVerifyModeListener;
import com.landaRen.support.utils.ActivityManager;
import com.landaRen.support.utils.LogUtils;
import com.landaren.combo.support.ToastUtils;

import java.util.Map;

/**
 * @ClassName: MDKTools
 */
public class MDKTools {


    /**
     * 获取渠道 string
     */
    public static String getString(String name) {
        return BaseInfo.Companion.getInstance().getString(name);
    }

    /**
     * 拼凑数据向 analysisReport 上报
     */
    @Deprecated
    public static void analysisReport(String value) {
        // Null or empty values are dropped before anything is read from MDKConfig.
        if (TextUtils.isEmpty(value)) {
            return;
        }

        // With no current account the uid is sent as an empty string.
        Account account = MDKConfig.getInstance().getCurrentAccount();

        AnalysisSDK.Companion.getInstance().reportV2(
                MDKConfig.getInstance().getGameConfig().getGameKey(),
                1,
                "",
                value,
                account == null ? "" : account.getUid(),
                "1",
                MDKConfig.getInstance().getGameConfig().getDeviceId(),
                BaseDataReport.Companion.getInstance().getBaseData(MDKConfig.getInstance().getActivity()));
    }

    /**
     * Fills the caller's map in place and returns that same map. aid, game_biz and mdk_version are
     * added only while an account is set, but module is always set to mdk, replacing any value the
     * caller put there; for example, a map holding only an encrypt error and no account comes back
     * with that entry plus module mdk.
     */
    public static Map<String, Object> getKibanaData(Map<String, Object> params) {
        Account account = MDKConfig.getInstance().getCurrentAccount();
        if (account != null) {
            if (!TextUtils.isEmpty(account.getUid())) {
                params.put("aid", account.getUid());
            }

            if (!TextUtils.isEmpty(MDKConfig.getInstance().getGameConfig().getAppKey())) {
                params.put("game_biz", MDKConfig.getInstance().getGameConfig().getAppKey());
            }
            params.put("mdk_version", MDKConfig.getInstance().getVersion());
        }
        params.put("module", "mdk");
        return params;
    }

    public static void kibanaReport(Map<String, Object> params) {
        KibanaDataReport.Companion.getInstance().report(getKibanaData(params));

    }

    /**
     * 确认 activity 是否传递
     *
     * @return true 没有传递时为 true
     */
    public static boolean isActivityEmpty() {
        return MDKConfig.getInstance().getActivity() == null;
    }

    /**
     * 安全处理字符串转 int,防止 crash
     */
    public static int string2IntSafely(String str, int defaultVlaue) {
        // A null, space-padded or non-numeric string such as "12a" or " 5" makes parseInt throw,
        // and the default is returned instead of 0.
        int result = 0;
        try {
            result = Integer.parseInt(str);
        } catch (Exception e) {
            LogUtils.w(e);
            result = defaultVlaue;
        }
        return result;
    }



    /**
     * 没有 activity 时输出日志，否则吐司显示
     *
     * @param content 输出内容
     */
    public static void toastOrLog(String content) {
        // Toasts need an activity, so without one the text only goes to the log.
        if (isActivityEmpty()) {
            LogUtils.d(content);
        } else {
            ToastUtils.show(content);
        }
    }

    public static boolean hasEmailRegister() {
        // Email register is shown unless the config value is exactly the text true, so a missing
        // key, false or TRUE all keep it visible.
        if (BaseInfo.Companion.getInstance().getConfig().containsKey("email_register_hide")) {
            return !"true".equals(BaseInfo.Companion.getInstance().getConfig().get("email_register_hide").toString());
        } else {
            return true;
        }
    }

    public static boolean hasModifyRealNameOtherVerify() {
        // The opposite default: the other verification is off unless the value is exactly true.
        if (BaseInfo.Companion.getInstance().getConfig().containsKey("modify_real_name_other_verify")) {
            return TextUtils.equals("true", BaseInfo.Companion.getInstance().getConfig().get("modify_real_name_other_verify").toString());
        } else {
            return false;
        }
    }

    /**
     * Opens the other verification of the real-name change that verifyMode names, for the action
     * ticket, from the SDK screen shown last (the safety verify screen), which ends with
     * its result as ModifyRealNameService.otherVerify tells.
     */
    public static void jumpToModifyRealNameOtherVerifyActivity(String verifyMode, String ticket) {
        Activity activity = ActivityManager.getInstance().getTopActivity();
        // Only the web mode is handled; any other mode, or no top activity, just logs a warning
        // and returns.
        if (activity == null || !ModifyVerifyModeListener.VERIFY_MODE_WEB.equals(verifyMode)) {
            LogUtils.w("other verification not opened, mode " + verifyMode);
            return;
        }
        ModifyRealNameService.INSTANCE.otherVerify(activity, ticket);
    }


}
