package com.landaRen.sdk.webview;

import android.os.Handler;
import android.os.Looper;

import com.landaRen.support.utils.LogUtils;

import java.lang.reflect.Method;

/**
 * The in-game web view's links to the game: the main-thread handler its bridge posts to, the
 * listener told when a page asks to close, and the message route to a Unity game.
 */
public class MiHoYoWebview {

    /** Where work that touches a WebView is posted: JavaScript calls arrive on another thread. */
    public static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** Set by the game; told when a page asks to close the web view. */
    public static Listener listener;

    private static final String UNITY_PLAYER = "com.unity3d.player.UnityPlayer";

    private MiHoYoWebview() {
    }

    public interface Listener {
        void onClose();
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
