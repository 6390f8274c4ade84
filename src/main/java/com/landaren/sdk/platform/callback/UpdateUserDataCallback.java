/*
 * Reports only whether the refresh worked; no data or message comes back.
 */
package com.landaRen.sdk.platform.callback;

/**
 * The end of refreshing the game's login data of an account.
 */
public interface UpdateUserDataCallback {

    void onSuccess();

    void onFailed();
}
