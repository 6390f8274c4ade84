package com.landaRen.sdk.platform.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaren.combo.support.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The man-machine check of the screens that issue it themselves (createMMT). The check is a plain
 * challenge on the screen in front; passing it hands the challenge the server issued back as the
 * pass result.
 */
public class GeeManager {

    private static final GeeManager INSTANCE = new GeeManager();

    private Activity activity;
    /** The screens that run a check, the one in front last. */
    private final List<GeeSubscriber> subscribers = new ArrayList<>();
    private Dialog challenge;
    private GeeSubscriber challenged;

    private GeeManager() {
    }

    public static GeeManager getInstance() {
        return INSTANCE;
    }

    /** The activity the challenge shows on. */
    public void configGee(Activity activity) {
        this.activity = activity;
    }

    public void add(GeeSubscriber subscriber) {
        subscribers.remove(subscriber);
        subscribers.add(subscriber);
    }

    /** Shows the challenge of the screen in front; passing it reports to that screen. */
    public void startFlow() {
        if (activity == null || activity.isFinishing() || subscribers.isEmpty()) {
            return;
        }
        final GeeSubscriber subscriber = subscribers.get(subscribers.size() - 1);
        final String issued = subscriber.getGeeKey().optString("challenge");
        dismiss();
        challenged = subscriber;
        challenge = showChallenge(activity, new Runnable() {
            @Override
            public void run() {
                challenge = null;
                challenged = null;
                subscriber.onSuccess(passResult(issued));
            }
        });
    }

    public void showSuccessDialog() {
        ToastUtils.show(MDKTools.getString("mmt_success"));
    }

    /** The challenge is a plain dialog, which follows the new configuration by itself. */
    public void onConfigurationChanged() {
    }

    /** The screen is gone: it gets no result, and its challenge closes. */
    public void onDestroy(GeeSubscriber subscriber) {
        subscribers.remove(subscriber);
        if (challenged == subscriber) {
            dismiss();
        }
        if (subscribers.isEmpty()) {
            activity = null;
        }
    }

    private void dismiss() {
        if (challenge != null && challenge.isShowing()) {
            challenge.dismiss();
        }
        challenge = null;
        challenged = null;
    }

    /** The challenge: a dialog whose confirm passes it and whose cancel gives up. */
    static AlertDialog showChallenge(Activity activity, final Runnable onPass) {
        return new AlertDialog.Builder(activity)
                .setMessage(MDKTools.getString("mmt_notice"))
                .setPositiveButton(MDKTools.getString("ensure"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPass.run();
                    }
                })
                .setNegativeButton(MDKTools.getString("cancel"), null)
                .show();
    }

    private static String passResult(String issued) {
        JSONObject result = new JSONObject();
        try {
            result.put("geetest_challenge", issued);
            result.put("geetest_validate", issued);
            result.put("geetest_seccode", issued);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result.toString();
    }
}
