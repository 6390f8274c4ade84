/*
 * Receives the end of a login the game started: success with the account's uid and token, a
 * failure code and message, or a cancel.
 */
package com.landaRen.sdk.platform.callback;

/**
 * The end of a login started by the game.
 */
public interface LoginCallback {

    /**
     * @param isNew       the account was registered by this login
     * @param isCloudGame the login was handed over by the cloud game
     */
    void onSuccess(String uid, String token, boolean isGuest, boolean isNew, boolean isCloudGame);

    void onFailed(int code, String msg);

    /** The user closed the login screens. */
    void onCancel();
}
