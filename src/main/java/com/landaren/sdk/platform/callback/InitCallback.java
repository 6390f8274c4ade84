/*
 * Callback the game hands to the SDK's init, told whether init succeeded and also given the
 * account notifications.
 */
package com.landaRen.sdk.platform.callback;

/**
 * The result of the SDK's init. The game's init callback also receives the account notifications.
 */
public interface InitCallback extends IMiHoYoSDKNotifyCallback {

    void onSuccess();

    void onFailed(String msg);

    /** A guest account was bound. */
    void onOpenBind();
}
