/*
 * Stand-in for TapTap's login callback (com.taptap.sdk.TapTapLoginCallback).
 */
package com.taptap.sdk;

public abstract class TapTapLoginCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onCancel();

    public abstract void onError(Throwable throwable);
}
