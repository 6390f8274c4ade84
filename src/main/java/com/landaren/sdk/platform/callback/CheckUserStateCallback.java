/*
 * All four values arrive together as strings in one onResult call.
 */
package com.landaRen.sdk.platform.callback;

/**
 * The bind and real-name state of the current account: what the server reports, or what is stored
 * locally when the server cannot be asked.
 */
public interface CheckUserStateCallback {

    void onResult(String email, String mobile, String identityCard, String emailVerify);
}
