/*
 * Runs one request from an SDK account to the game's login data. loginVerify collects the app id,
 * channel id and device id from InfoModuleHandler and adds the account JSON as a single string
 * field. It then signs the map with the app key and posts it with OkhttpHelper to H.base plus the
 * login path. The answer arrives in SimpleCallback's UI-side methods, which turn it into onSuccess
 * or onFailed for the caller.
 */
package com.landaren.combo.account

import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.Tools
import com.torvinor.framework.base.H
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.data.SDKData
import org.json.JSONObject

/**
 * Checks an SDK account with the combo server, which answers with the game's login data.
 */
object ComboLoginManager {

    interface IComboLoginVerifyCallback {
        fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity)

        fun onFailed(code: Int, message: String)
    }

    /**
     * Posts [data] ({"uid", "token", "guest"}) with the game's identity, signed with its app key.
     * A confirmed login replaces [SDKData.userData] before [callback] hears of it.
     */
    fun loginVerify(data: JSONObject, callback: IComboLoginVerifyCallback) {
        val info = InfoModuleHandler.instance
        val params = HashMap<String, Any>()
        params["app_id"] = info.appId
        params["channel_id"] = info.channelId
        params["device"] = info.deviceId
        params["data"] = data.toString()
        // Signed last, over every param above.
        params["sign"] = Tools.signNew(params, info.appKey)
        OkhttpHelper.post(
            H.base + "combo/granter/login/v2/login",
            params,
            H.getHeader(),
            object : SimpleCallback<PlatformApiServer.LoginVerifyEntity>() {
                override fun onUiSuccess(result: PlatformApiServer.LoginVerifyEntity?) {
                    // A success with no body becomes failure code -1, so callers never get
                    // onSuccess with null.
                    if (result == null) {
                        callback.onFailed(-1, "empty login data")
                    } else {
                        SDKData.getInstance().userData = result.toUserData()
                        callback.onSuccess(result)
                    }
                }

                override fun onUiFailure(code: Int, msg: String?) {
                    callback.onFailed(code, msg ?: "")
                }
            },
            false
        )
    }
}
