/*
 * Only success is reported for account deletion; there is no failure method.
 */
package com.landaRen.sdk.platform.callback;

/**
 * The account was deleted.
 */
public interface UnRegisterCallback {

    void onSuccess();
}
