/*
 * Holds a registry of bridge prototypes keyed by name. For a JSON message, it returns a clone of
 * the prototype registered under the message's "type" field, or null.
 */
package com.torvinor.module.notice.js

import android.text.TextUtils
import com.torvinor.framework.utils.ComboLog
import org.json.JSONObject

internal object JsFactory {

    private val cacheBridge = mutableMapOf<String, BaseBridge>()

    fun create(msg: String?): BaseBridge? {
        if (TextUtils.isEmpty(msg)) {
            return null
        }
        try {
            val json = JSONObject(msg!!)
            val type = json.optString("type")
            if (cacheBridge.containsKey(type)) {
                // A clone is returned so that invoking the bridge never touches the registered
                // prototype itself.
                return cacheBridge[type]?.clone()
            }
        } catch (e: Exception) {
            // Parse failures are logged, and the call falls through to return null.
            ComboLog.e("Js bridge error , msg is $msg,error is $e")
        }
        return null

    }

    fun register(name: String, bridge: BaseBridge) {
        // Registering an existing name replaces the earlier bridge.
        cacheBridge[name] = bridge
    }

    fun remove(name: String) {
        cacheBridge.remove(name)
    }
}
