/*
 * A shared sender that turns each plug-in result into one JSON text and passes it to
 * FrameworkHandler. Every public method either fixes or takes the function name, then funnels into
 * send, which fills in the code, the message and the data.
 */
package com.torvinor.module.platform

import com.torvinor.framework.base.FrameworkHandler
import org.json.JSONObject

/**
 * Hands the plug-in's results to the game. Each result goes to
 * [FrameworkHandler.callback] under its function name ("init", "login", "logout", "pay", "exit",
 * or the name the caller gives) as JSON text: `{"code": 0, "message": "...", "data": {...}}`.
 * A map given as data becomes the data object; a text given as data is carried as
 * `{"value": "..."}`; no data gives `{}`.
 */
class CallbackManager private constructor() {

    companion object {
        val instance = CallbackManager()
    }

    fun callInitResult(code: Int, message: String?) = send("init", code, message, null)

    /**
     * JvmOverloads gives Java callers a form without data.
     */
    @JvmOverloads
    fun callLoginResult(code: Int, message: String?, data: Map<String, Any?>? = null) =
        send("login", code, message, data)

    fun callLogoutResult(code: Int, message: String?) = send("logout", code, message, null)

    fun callPayResult(code: Int, message: String?, data: Map<String, Any?>?) =
        send("pay", code, message, data)

    fun callExitResult(code: Int, message: String?) = send("exit", code, message, null)

    /** A notice the game did not ask for, e.g. "login_notify_logout". */
    @JvmOverloads
    fun callNotifyResult(funcName: String, code: Int, message: String?, value: String? = null) =
        send(funcName, code, message, textData(value))

    /** The answer to one of the plug-in's other calls, given as a single value (code 0). */
    fun callOtherResult(funcName: String, value: String?) = send(funcName, 0, "", textData(value))

    fun callOtherResult(funcName: String, code: Int, message: String?, data: Map<String, Any?>?) =
        send(funcName, code, message, data)

    /**
     * A null value gives null, which send turns into {}; "abc" gives {"value":"abc"}.
     */
    private fun textData(value: String?): Map<String, Any?>? = value?.let { mapOf("value" to it) }

    private fun send(funcName: String, code: Int, message: String?, data: Map<String, Any?>?) {
        val result = JSONObject()
        result.put("code", code)
        // A null message is sent as empty text, so message is always present.
        result.put("message", message ?: "")
        // For example, callOtherResult("x", "abc") sends
        // {"code":0,"message":"","data":{"value":"abc"}} under "x".
        result.put("data", if (data == null) JSONObject() else JSONObject(data))
        FrameworkHandler.instance.callback(funcName, result.toString())
    }
}
