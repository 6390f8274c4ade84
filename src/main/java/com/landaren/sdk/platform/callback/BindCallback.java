/*
 * Arguments arrive in the order guest uid, the new account's uid as aid, then token; a failure
 * carries only a message.
 */
package com.landaRen.sdk.platform.callback;

/**
 * The end of a guest's binding: the guest uid that was bound, and the uid and token of the account
 * it became; or a failure.
 */
public interface BindCallback {

    void onSuccess(String guestId, String aid, String token);

    void onFailed(String msg);
}
