/*
 * Stand-in for the TapTap login SDK's entry (com.taptap.sdk.TapTapSdk), a sign-in service that is
 * not rebuilt here: it keeps the app's TapTap client id for the stand-in login screen.
 */
package com.taptap.sdk;

import android.content.Context;

public final class TapTapSdk {

    static String clientId;

    private TapTapSdk() {
    }

    public static void sdkInitialize(Context context, String clientId) {
        TapTapSdk.clientId = clientId;
    }
}
