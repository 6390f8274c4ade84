/*
 * Carries no data either way: success or failure is all the caller learns.
 */
package com.landaRen.sdk.platform.callback;

/**
 * The end of binding a safe phone to an account.
 */
public interface BindSafePhoneCallback {

    void onSuccess();

    void onFailed();
}
