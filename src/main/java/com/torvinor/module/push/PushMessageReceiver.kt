/*
 * Turns JPush's asynchronous tag callbacks into replies to the game. Each result carries the
 * sequence number of its operation. reply looks that sequence up in PushImpl's tagQueue, removes
 * it, and sends a result JSON under the function name that was queued for it.
 */
package com.torvinor.module.push

import android.content.Context
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.torvinor.module.push.impl.PushImpl

/**
 * Receives JPush's tag results (declared in the manifest) and sends each to the game under the
 * function name that PushImpl queued for its sequence. "ret" is 0 or JPush's error code.
 */
class PushMessageReceiver : JPushMessageReceiver() {

    override fun onTagOperatorResult(context: Context, message: JPushMessage) {
        reply(message, mapOf("tags" to message.tags))
    }

    override fun onCheckTagOperatorResult(context: Context, message: JPushMessage) {
        reply(message, mapOf("tag" to message.checkTag, "bind" to message.tagCheckStateResult))
    }

    private fun reply(message: JPushMessage, data: Map<String, Any?>) {
        val push = PushImpl.instance
        // A sequence that is not in the queue gets no reply. Removing the entry means a second
        // result for the same sequence also goes unanswered.
        val funcName = push.tagQueue.remove(message.sequence) ?: return
        val result = if (message.errorCode == 0) push.getResultJson(data = data)
        else push.getResultJson(message.errorCode, "tag operation failed", data)
        push.callback(funcName, result)
    }
}
