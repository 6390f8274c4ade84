package com.landaRen.sdk.webview;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landaRen.support.utils.LogUtils;

import java.lang.reflect.Method;

/**
 * The in-game web view: a page over the game's activity that talks to the game through
 * {@link JsBridge} (the page's script reaches it as {@code window.jsBridge}). Its
 * {@code uniwebview://} links go to the bridge instead of loading; closing the view (the page's
 * close link, or the game's {@link #close()}) stops what the bridge started.
 */
public class MiHoYoWebview extends Dialog {

    /** Where work that touches a WebView is posted: JavaScript calls arrive on another thread. */
    public static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** Set by the game; told when a page asks to close the web view. */
    public static Listener listener;

    /**
     * Named only as a string and looked up by reflection, so this code runs with or without Unity
     * present.
     */
    private static final String UNITY_PLAYER = "com.unity3d.player.UnityPlayer";
    private static final String URL_KEY = "uniwebview://";

    /** The web view on screen; null when none is. */
    private static MiHoYoWebview current;

    private final JsBridge jsBridge;

    private MiHoYoWebview(Activity activity, final String gameObjectName, String url) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        WebView webView = new WebView(activity);
        // The bridge gets the same WebView the page runs in, before it is exposed to the page's
        // script.
        jsBridge = new JsBridge(activity, webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(jsBridge, "jsBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null || !url.startsWith(URL_KEY)) {
                    return false;
                }
                jsBridge.jsCallNative(gameObjectName, url);
                if (TextUtils.equals("close", Uri.parse(url).getHost())) {
                    // close() is static, so it dismisses whatever is current, which is this dialog
                    // while it is on screen.
                    close();
                }
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }

    public interface Listener {
        void onClose();
    }

    /**
     * Opens url over the game's activity, in place of a web view already open; the page's messages
     * to the game go to its Unity object gameObjectName.
     */
    public static void open(Activity activity, String gameObjectName, String url) {
        // Closing first lets the old dialog's onStop stop its bridge before the new one appears.
        close();
        current = new MiHoYoWebview(activity, gameObjectName, url);
        current.show();
    }

    /** Closes the web view on screen, if any. */
    public static void close() {
        if (current != null) {
            current.dismiss();
            current = null;
        }
    }

    /** The view has gone (closed, or dismissed by back): the sensors the page turned on stop. */
    @Override
    protected void onStop() {
        super.onStop();
        jsBridge.onWebDialogStop();
    }

    /**
     * Hands message to methodName of the Unity game object gameObjectName through
     * UnityPlayer.UnitySendMessage. A game that does not run on Unity has no such class: the
     * message is only logged.
     */
    public static void sendUnityMessage(String gameObjectName, String methodName, String message) {
        try {
            Method send = Class.forName(UNITY_PLAYER)
                    .getMethod("UnitySendMessage", String.class, String.class, String.class);
            send.invoke(null, gameObjectName, methodName, message);
        } catch (ClassNotFoundException e) {
            LogUtils.d("no Unity player; " + gameObjectName + "." + methodName + "(" + message + ") not sent");
        } catch (ReflectiveOperationException e) {
            LogUtils.w("sending a Unity message failed", e);
        }
    }
}
