/*
 * Stand-in for MobSDK's OperationCallback (com.mob.OperationCallback): the answer to an
 * asynchronous MobSDK call.
 */
package com.mob;

public abstract class OperationCallback<T> {

    public abstract void onComplete(T result);

    public abstract void onFailure(Throwable throwable);
}
