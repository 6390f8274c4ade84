/*
 * Stand-in for TapTap's login result (com.taptap.sdk.LoginResponse).
 */
package com.taptap.sdk;

public class LoginResponse {

    public final AccessToken token;

    LoginResponse(AccessToken token) {
        this.token = token;
    }
}
