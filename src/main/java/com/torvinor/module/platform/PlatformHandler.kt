/*
 * Runs the platform module's half of a login. The SDK account JSON goes to
 * ComboLoginManager.loginVerify, and its callback turns the outcome into one "login" result
 * through CallbackManager. On success the reply's map is copied, its "data" is replaced by the
 * stored login's data, and the game's extra fields are merged in last, so they win when keys
 * clash. A failure skips all of this and passes on only the server's code and message.
 */
package com.torvinor.module.platform

import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.support.ToastUtils
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.data.SDKData
import org.json.JSONException
import org.json.JSONObject

/**
 * The platform module's side of a login: the SDK account is checked with the combo server, and
 * the result goes to the game as "login".
 */
class PlatformHandler private constructor() {

    companion object {
        /**
         * Created once, eagerly, and shared by every caller of getInstance.
         */
        private val instance = PlatformHandler()

        fun getInstance(): PlatformHandler = instance
    }

    /** Told when the combo server has confirmed the login, before the game hears of it. */
    interface LoginListener {
        fun onSuccess()
    }

    /** Gives extra fields for the game's login result, as a JSON object in text form. */
    interface ParamsGetListener {
        fun addParams(): String?
    }

    /** The game's art set (a folder name under sdk/image/combo/); null means "normal". */
    var gameResType: String? = null

    /**
     * Checks the SDK account in [data] ({"uid", "token", "guest"}) with the combo server. On
     * success the confirmed login is stored in [SDKData.userData], [listener] runs (it may still
     * change the stored login data), and the game receives "login" with code 0 and the combo
     * login, its "data" as stored after [listener], plus the fields of [paramsListener]. On
     * failure the server's message is shown and the game receives "login" with the server's code.
     */
    fun loginVerify(data: JSONObject, listener: LoginListener?, paramsListener: ParamsGetListener?) {
        ComboLoginManager.loginVerify(data, object : ComboLoginManager.IComboLoginVerifyCallback {
            override fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity) {
                listener?.onSuccess()
                val result = HashMap<String, Any?>(verifyEntity.toMap())
                // Read after listener has run, so any change it made to the stored data reaches
                // the game. With no stored login, the reply's data (or "{}") stays; a stored null
                // data sends null, which is why the map allows null values.
                SDKData.getInstance().userData?.let { result["data"] = it.data }
                addExtra(result, paramsListener?.addParams())
                CallbackManager.instance.callLoginResult(0, "login success", result)
            }

            override fun onFailed(code: Int, message: String) {
                ToastUtils.show(message)
                CallbackManager.instance.callLoginResult(code, message)
            }
        })
    }

    private fun addExtra(result: MutableMap<String, Any?>, extra: String?) {
        if (extra.isNullOrEmpty()) {
            return
        }
        try {
            // The text is parsed whole before any key is copied, so bad input adds nothing. A JSON
            // null arrives as JSONObject.NULL.
            val json = JSONObject(extra)
            for (key in json.keys()) {
                result[key] = json.get(key)
            }
        } catch (e: JSONException) {
            ComboLog.w("login params are not a JSON object: $extra")
        }
    }
}
