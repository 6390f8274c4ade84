/*
 * Stand-in for the Bilibili share SDK's DynamicShareListener
 * (com.bilibili.bplus.followingshare.DynamicShareListener): the outcome of a dynamic share.
 */
package com.bilibili.bplus.followingshare;

public interface DynamicShareListener {

    void onSuccess();

    void onFailure(String msg);

    void onCancel();
}
