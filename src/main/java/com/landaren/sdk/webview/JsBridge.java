/*
 * Connects a WebView page with native code in both directions. The @JavascriptInterface methods
 * can be called from page scripts: one reports whether app notifications are enabled by calling a
 * named page function back, and the other opens the system notification settings. The
 * package-level methods publish events into the page through a global publish function and act on
 * URLs forwarded from the page. enabledSensors tracks the sensors opened here so onWebDialogStop
 * can close them later.
 */
package com.landaRen.sdk.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.landaRen.sdk.webview.entity.event.MiHoYoGameJSEvent;
import com.landaRen.sdk.webview.entity.event.OrientationEvent;
import com.landaRen.support.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class JsBridge {
    /**
     * Limits the text spliced into the script in checkPushPermissions to a dotted identifier path
     * such as app.onPush. Anything else, including null, is logged and dropped.
     */
    private static final Pattern JS_FUNCTION_NAME =
            Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");

    private WebView webView;
    private Context context;
    /**
     * Sensors turned on by jsCallNative; onWebDialogStop closes each one still listed here.
     */
    private List<SensorManager.SensorType> enabledSensors;

    public JsBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        enabledSensors = new ArrayList<>();
    }

    @JavascriptInterface
    public void checkPushPermissions(final String funcName) {
        if (funcName == null || !JS_FUNCTION_NAME.matcher(funcName).matches()) {
            LogUtils.w("checkPushPermissions: invalid function name");
            return;
        }
        // Posted to the main handler because JavascriptInterface calls arrive on a background
        // thread, while WebView methods must run on the UI thread.
        MiHoYoWebview.mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("checkPushPermissions:" + funcName);

                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(JsBridge.this.context);
                boolean isOpened = notificationManagerCompat.areNotificationsEnabled();

                // Runs, for example, app.onPush(true) in the page; the returned value is ignored.
                JsBridge.this.webView.evaluateJavascript(funcName + "(" + isOpened + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        // Not implemented
                    }
                });
            }
        });
    }

    /**
     * On API 26 and up the intent uses the Settings extras; below that it uses the plain
     * app_package and app_uid extras.
     */
    @JavascriptInterface
    public void openPushSetting(String json) {
        Intent intent = new Intent();
        String packageName = JsBridge.this.context.getPackageName();
        int uid = JsBridge.this.context.getApplicationInfo().uid;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, uid);
        } else {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", packageName);
            intent.putExtra("app_uid", uid);

        }
        JsBridge.this.context.startActivity(intent);
    }


    void callMiHoYoGameJS(MiHoYoGameJSEvent event) {
        callMiHoYoGameJS(event, null);
    }

    /**
     * Wraps the event's JSON in a call to the page's publish function. If a callback is given, it
     * receives the script's result string from evaluateJavascript.
     */
    void callMiHoYoGameJS(MiHoYoGameJSEvent event, final JSCallback callback) {
        if (event == null) {
            LogUtils.w("callMiHoYoGameJS but event is null!");
            return;
        }

        String script = "javascript:miHoYoGameJSSDK.publish(" + event.toJSONString() + ")";
        webView.evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (null != callback) {
                    callback.onResult(value);
                }
            }
        });
    }

    /**
     * Every URL is first forwarded to the named game object under OnGetUniWebViewMessage, then its
     * host picks an action. Other hosts trigger nothing further.
     */
    void jsCallNative(String gameObjectName, String url) {
        MiHoYoWebview.sendUnityMessage(gameObjectName, "OnGetUniWebViewMessage", url);

        Uri uri = Uri.parse(url);
        String type = uri.getHost();
        if (TextUtils.equals("close", type)) {
            if (MiHoYoWebview.listener != null) {
                MiHoYoWebview.listener.onClose();
            }
            return;
        }

        if (TextUtils.equals("enable_orientation", type)) {
            // Each enable adds another list entry and each disable removes one, so repeated
            // enables leave entries for onWebDialogStop to close.
            enabledSensors.add(SensorManager.SensorType.TYPE_OLD_ORIENTATION);
            SensorManager.getInstance().open(webView.getContext(), SensorManager.SensorType.TYPE_OLD_ORIENTATION);

            SensorManager.getInstance().setSensorEventListener(SensorManager.SensorType.TYPE_OLD_ORIENTATION, new SensorManager.SensorEventHandlerListener() {
                @Override
                public void handle(String event) {
                    // Each sensor reading is pushed into the page as an OrientationEvent.
                    callMiHoYoGameJS(new OrientationEvent(event));
                }
            });
            return;
        }

        if (TextUtils.equals("disable_orientation", type)) {
            enabledSensors.remove(SensorManager.SensorType.TYPE_OLD_ORIENTATION);
            SensorManager.getInstance().close(webView.getContext(), SensorManager.SensorType.TYPE_OLD_ORIENTATION);
            return;
        }
    }

    /**
     * Closes and unlists every sensor that is still open when the web dialog stops.
     */
    void onWebDialogStop() {
        if (null == enabledSensors || enabledSensors.isEmpty()) {
            return;
        }

        // 遍历副本，避免在遍历时修改列表
        for (SensorManager.SensorType type : new ArrayList<>(enabledSensors)) {
            enabledSensors.remove(type);
            SensorManager.getInstance().close(webView.getContext(), type);
        }
    }

    /**
     * Receives the string that evaluateJavascript returns for a published event.
     */
    public interface JSCallback {
        void onResult(String result);
    }
}
