/*
 * Shows one greeting popup at a time from a singleton that is created on first use. show checks
 * the game's activity on the caller's thread, then, on the main thread, dismisses any banner still
 * up, builds a non-touchable popup at the top of the decor view and schedules dismissRunnable.
 * window and the timer are touched only in code that runs on mainHandler, so they always change on
 * the main thread. showOld is the entry point used by the SDK's own login flows.
 */
package com.landaRen.sdk.platform.module.other;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torvinor.module.platform.PlatformModule;
import com.landaRen.sdk.platform.MiHoYoSDKProxy;
import com.landaRen.sdk.platform.config.MDKConfig;
import com.landaRen.sdk.platform.module.other.view.LoginSuccessTipsLayout;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;

/**
 * The banner that greets the user after a login, at the top of the game's screen for a short
 * while. Its icon and text are the elements of the "Login.SuccessTip" UI
 * (MiHoYoSDKProxy.showLoginSuccessTips registers them).
 */
public class LoginSuccessTipsManager {

    /** Icon element value: an account of the SDK's own. */
    public static final String MIHOYO_ACCOUNT = "sdk_account";
    /** Icon element value: a TapTap account. */
    public static final String TAPTAP_ACCOUNT = "taptap_account";

    /**
     * The banner stays for 2000 ms, and each new show restarts this wait.
     */
    private static final long SHOW_TIME = 2000L;
    /**
     * In design units; ScreenUtils turns it into pixels before it is used as the default top gap.
     */
    private static final int DEFAULT_TOP_DISTANCE = 20;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PopupWindow window;

    /**
     * A single shared Runnable, so that dismiss can cancel a pending timer with removeCallbacks.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    private LoginSuccessTipsManager() {
    }

    private static class Inner {
        /**
         * The holder class loads only on the first getInstance, which creates the instance exactly
         * once.
         */
        private static final LoginSuccessTipsManager INSTANCE = new LoginSuccessTipsManager();
    }

    public static LoginSuccessTipsManager getInstance() {
        return Inner.INSTANCE;
    }

    /**
     * Shows the banner from the "Login.SuccessTip" elements over the game's activity; a banner
     * still showing is replaced.
     */
    public void show() {
        final Activity activity = MDKConfig.getInstance().getActivity();
        // A missing or finishing activity only gets a warning, and no banner is shown.
        if (activity == null || activity.isFinishing()) {
            LogUtils.w("no activity to show the login tips on");
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Removes the previous banner and its timer first, so the old timer cannot close
                // this new banner early.
                dismiss();
                try {
                    LoginSuccessTipsLayout layout = new LoginSuccessTipsLayout(activity);
                    PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, false);
                    // Touch is off and the popup was built with focusable false, so taps go
                    // through to the game beneath.
                    popup.setTouchable(false);
                    popup.setAnimationStyle(android.R.style.Animation_Toast);
                    // The layout works out the y offset from the status bar height and the default
                    // gap in pixels.
                    int top = layout.getDistance2Top(statusBarHeight(activity),
                            ScreenUtils.getDesignPx(activity, DEFAULT_TOP_DISTANCE));
                    popup.showAtLocation(activity.getWindow().getDecorView(),
                            Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, top);
                    // Stored only after showAtLocation succeeded, so a failed show leaves window
                    // null and no timer scheduled.
                    window = popup;
                    mainHandler.postDelayed(dismissRunnable, SHOW_TIME);
                } catch (RuntimeException e) {
                    // The game's window may not be ready (or gone): the greeting is skipped.
                    LogUtils.w(e);
                }
            }
        });
    }

    /**
     * Called by the SDK's own login flows once a login has been reported. When the SDK runs under
     * the platform plug-in, the plug-in shows the banner after the platform has accepted the login
     * (MiHoYoSDKProxy.showLoginSuccessTips), so nothing is shown here; a game that calls the SDK
     * directly gets the banner now.
     */
    public void showOld() {
        if (PlatformModule.Companion.getInstance().getMTemp() != null) {
            return;
        }
        MiHoYoSDKProxy.getInstance().showLoginSuccessTips();
    }

    private void dismiss() {
        // With nothing showing, this only cancels the timer.
        mainHandler.removeCallbacks(dismissRunnable);
        PopupWindow current = window;
        // Cleared before dismissing, so even a dismiss that throws leaves no old popup in window.
        window = null;
        if (current != null && current.isShowing()) {
            try {
                current.dismiss();
            } catch (RuntimeException e) {
                LogUtils.w(e);
            }
        }
    }

    private static int statusBarHeight(Activity activity) {
        // The platform's status_bar_height dimen; when no id is found, the height passed on is 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
