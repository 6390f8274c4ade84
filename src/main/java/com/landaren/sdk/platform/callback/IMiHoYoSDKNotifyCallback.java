package com.landaRen.sdk.platform.callback;

/**
 * Changes to an account that the game is told about outside a call of its own.
 */
public interface IMiHoYoSDKNotifyCallback {

    /** The account uid now has a bound phone. */
    void onBindPhoneNotify(String uid);

    /** The account uid is now real-name verified. */
    void onRealNameNotify(String uid);

    /** A binding made from the user center. */
    void onBindUserCenterNotify(String uid, String token, String type);
}
