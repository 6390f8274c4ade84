/*
 * Stand-in for TapTap's access token (com.taptap.sdk.AccessToken): the token of the last TapTap
 * login in this process. kid names the TapTap account, mac_key is this login's secret.
 */
package com.taptap.sdk;

public class AccessToken {

    private static AccessToken current;

    public final String kid;
    public final String mac_key;

    AccessToken(String kid, String macKey) {
        this.kid = kid;
        this.mac_key = macKey;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
