/*
 * Tells the game whether a logout it asked for succeeded.
 */
package com.landaRen.sdk.platform.callback;

public interface LogoutCallback {

    void onSuccess();

    void onFailed(String msg);
}
