/*
 * Stand-in for the face-verification SDK's listener (com.alibaba.security.realidentity.RPEventListener):
 * told once, on the main thread, how a check started by RPVerify ended.
 */
package com.alibaba.security.realidentity;

public abstract class RPEventListener {

    public abstract void onFinish(RPResult result, String code, String msg);
}
