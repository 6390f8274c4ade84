/*
 * Stand-in for MobSDK (com.mob.MobSDK), the base of ShareSDK: it holds the app context and keys,
 * and whether the user has accepted the privacy policy. ShareSDK shares nothing until both init
 * and an accepted policy have been given. Nothing leaves the device.
 */
package com.mob;

import android.content.Context;

public final class MobSDK {

    private static Context context;
    private static boolean policyGranted;

    private MobSDK() {
    }

    /** The keys identify the app to Mob's servers, which this stand-in never calls. */
    public static synchronized void init(Context context, String appKey, String appSecret) {
        MobSDK.context = context.getApplicationContext();
    }

    /** Records the user's answer to the privacy policy; it fails before init. */
    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        synchronized (MobSDK.class) {
            if (context == null) {
                if (callback != null) {
                    callback.onFailure(new IllegalStateException("MobSDK.init has not run"));
                }
                return;
            }
            policyGranted = granted;
        }
        if (callback != null) {
            callback.onComplete(null);
        }
    }

    /** The application context given to init, or null before it. */
    public static synchronized Context getContext() {
        return context;
    }

    public static synchronized boolean isPolicyGranted() {
        return context != null && policyGranted;
    }
}
