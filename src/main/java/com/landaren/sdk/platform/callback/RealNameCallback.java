/*
 * Two outcomes of real-name verification with no arguments, so the caller learns only whether it
 * finished.
 */
package com.landaRen.sdk.platform.callback;

/**
 * The end of real-name verification: done, or left undone.
 */
public interface RealNameCallback {

    void onSuccess();

    void onFailed();
}
