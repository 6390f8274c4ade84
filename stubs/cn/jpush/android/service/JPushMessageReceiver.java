/*
 * Stand-in for JPush's JPushMessageReceiver (cn.jpush.android.service.JPushMessageReceiver): the
 * app declares a subclass in its manifest with the action
 * "cn.jpush.android.intent.RECEIVE_MESSAGE", and the results of tag operations reach it there.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

/**
 * Unlike JPush's receiver, which also has callbacks for alias results, this stub routes only tag
 * and tag-check results.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        JPushMessage message = JPushInterface.readResult(intent);
        if (message == null) {
            return;
        }
        if (message.getCheckTag() != null) {
            onCheckTagOperatorResult(context, message);
        } else {
            onTagOperatorResult(context, message);
        }
    }

    /** The result of setTags, addTags, deleteTags, cleanTags or getAllTags. */
    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    /** The result of checkTagBindState. */
    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }
}
