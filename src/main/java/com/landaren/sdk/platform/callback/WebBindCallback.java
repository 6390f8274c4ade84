/*
 * A single string result is handed back once the bind or verify page ends.
 */
package com.landaRen.sdk.platform.callback;

/**
 * The result of a bind or verify web page: the account's value for what the page changes (email,
 * mobile, identity card or email-verified flag).
 */
public interface WebBindCallback {

    void onResult(String value);
}
