/*
 * Defines the contract of the push service that the module dispatches to, plus the pieces every
 * implementation shares. The shared pieces build the result JSON the game parses and report or
 * remove an alias on the combo server. Each abstract method takes the game's raw params text and
 * returns nothing, so any answer must go back later through a callback. Both alias calls go
 * through one signed POST, and its outcome reaches the caller only as a boolean.
 */
package com.torvinor.module.push

import android.content.Context
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.Tools
import com.torvinor.framework.base.H
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ComboLog

/**
 * The push service behind [PushModule]: each call of the game lands on one of these, and every
 * result goes back through FrameworkHandler as the JSON of [getResultJson].
 */
abstract class PushTemp {

    /**
     * Called from the module's appOnCreate with the Application.
     */
    abstract fun appOnCreate(context: Context)

    abstract fun setAlias(params: String?)

    abstract fun deleteAlias(params: String?)

    abstract fun setTags(params: String?)

    abstract fun addTags(params: String?)

    abstract fun deleteTags(params: String?)

    abstract fun cleanTags(params: String?)

    abstract fun getAllTags(params: String?)

    abstract fun checkTagBindState(params: String?)

    /** The player's role has entered the game. */
    abstract fun enterGame()

    abstract fun addLocalNotification(params: String?)

    abstract fun removeLocalNotification(params: String?)

    abstract fun clearLocalNotifications(params: String?)

    /** {"ret": code, "msg": msg, "data": data}; the data entry is left out when data is null. */
    fun getResultJson(code: Int = 0, msg: String = "success", data: Map<String, Any?>? = null): String {
        // With no arguments the result holds only ret 0 and msg "success"; an error reply passes
        // its own code and msg, and adds data when given.
        val map = HashMap<String, Any?>()
        map["ret"] = code
        map["msg"] = msg
        if (data != null) {
            map["data"] = data
        }
        return GsonUtils.toString(map)
    }

    /**
     * Asks the combo server to bind alias to this device's push registration id; a null alias
     * leaves the server to choose it from the role. callback gets whether the server agreed.
     */
    fun reportAlias(registrationId: String?, alias: String? = null, callback: (Boolean) -> Unit) {
        postAlias("combo/push/api/reportAlias", registrationId, alias, callback)
    }

    /** Asks the combo server to unbind alias from this device's push registration id. */
    fun serverDelAlias(registrationId: String?, alias: String?, callback: (Boolean) -> Unit) {
        postAlias("combo/push/api/deleteAlias", registrationId, alias, callback)
    }

    private fun postAlias(path: String, registrationId: String?, alias: String?, callback: (Boolean) -> Unit) {
        val info = InfoModuleHandler.instance
        val params = HashMap<String, Any?>()
        params["app_id"] = info.appId
        params["channel_id"] = info.channelId
        params["device"] = info.deviceId
        params["registration_id"] = registrationId
        params["alias"] = alias
        // role_id is null until a role has entered the game (see PushUtils), and it is still sent
        // as a param.
        params["role_id"] = PushUtils.getRoleId()
        // Signed last, over every param above.
        params["sign"] = Tools.signNew(params, info.appKey)
        // Any success response counts as agreement and its body is not inspected. Every failure is
        // logged with its path before callback(false).
        OkhttpHelper.post(H.base + path, params, H.getHeader(), object : SimpleCallback<Any>() {
            override fun onUiSuccess(t: Any?) {
                callback(true)
            }

            override fun onUiFailure(code: Int, msg: String?) {
                ComboLog.w("$path failed: $code $msg")
                callback(false)
            }
        }, false)
    }
}
