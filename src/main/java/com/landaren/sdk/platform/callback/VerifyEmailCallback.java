/*
 * Reports only whether email verification worked, carrying no message or code.
 */
package com.landaRen.sdk.platform.callback;

/**
 * The end of verifying an account's email.
 */
public interface VerifyEmailCallback {

    void onSuccess();

    void onFailed();
}
