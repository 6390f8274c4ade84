/*
 * Stand-in for JCore (cn.jiguang.api.JCoreInterface), the base of JPush.
 */
package cn.jiguang.api;

import android.content.Context;

public final class JCoreInterface {

    private JCoreInterface() {
    }

    /**
     * Whether JCore may start other apps' push services. This stand-in runs in the app's own
     * process only and starts no service, so either setting leaves it as it is.
     */
    public static void setWakeEnable(Context context, boolean enable) {
    }
}
