package com.landaRen.sdk.platform.config;

import android.app.Activity;

import com.landaRen.sdk.platform.common.http.ApiServer;
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.CreateMMTEntity;
import com.landaRen.support.http.APIException;
import com.landaRen.support.http.HttpUtils;
import com.landaren.combo.support.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action1;

/**
 * The man-machine check before a request that the server guards (a captcha sent, a password
 * login). Unless the game's config turns the check off, the server decides whether the request
 * needs it (createMMT); when it does, the user passes a plain challenge, and the challenge the
 * server issued goes with the request as the pass result for the server to check.
 */
public class ManMachineVerify {

    public abstract static class MMVerifyCallback {
        /**
         * The request may go. result goes with it: the challenge the server issued, or "" when no
         * check was asked for.
         */
        public abstract void passed(String result);
    }

    private ManMachineVerify() {
    }

    /**
     * Asks the server whether the request needs the check, and shows the challenge on activity
     * when it does. email, mobile and username tell whom the request is about (null when not
     * used); a failed ask is shown as a toast, and the request does not go.
     *
     * @param api        the path of the request the check guards ("/shield/api/loginCaptcha", ...)
     * @param actionType what the request is for ("login", "bind_mobile", ...)
     */
    public static void verify(final Activity activity, String api, String actionType, String email,
                              String mobile, String username, final MMVerifyCallback callback) {
        // With the check off in the game's config the request goes without one, as the screens
        // that start the check themselves do.
        if (MDKConfig.getInstance().getInitConfig().getDisableMMt()) {
            callback.passed("");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("scene_type", 1);
        params.put("now", System.currentTimeMillis());
        params.put("mmt_type", 1);
        params.put("api", api);
        params.put("action_type", actionType);
        putIfGiven(params, "email", email);
        putIfGiven(params, "mobile", mobile);
        putIfGiven(params, "username", username);
        HttpUtils.compose(HttpUtils.create(ApiServer.class, MdkDomain.getBaseSdkLogin())
                        .createMMT(HttpCompleteUtils.Companion.completeNotSign(params)))
                .subscribe(new Action1<CreateMMTEntity>() {
                    @Override
                    public void call(CreateMMTEntity entity) {
                        if (entity == null || !entity.isGee()) {
                            callback.passed("");
                            return;
                        }
                        final String issued = entity.getMmtData().getChallenge();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        GeeManager.showChallenge(activity, new Runnable() {
                            @Override
                            public void run() {
                                callback.passed(issued);
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        ToastUtils.show(e instanceof APIException ? ((APIException) e).getDescrible() : HttpUtils.getUnknowHost());
                    }
                });
    }

    private static void putIfGiven(Map<String, Object> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
