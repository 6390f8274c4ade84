/*
 * Builds JSON request bodies from a parameter map. Each call writes game_key into the map it was
 * given and, when signing is asked for, a sign entry. Extra entries are merged in afterwards. The
 * result is serialized with GsonUtils as a UTF-8 JSON body, and the overloads only fix which
 * extras and signing flag reach the full complete method.
 */
package com.landaRen.sdk.platform.common.utils

import okhttp3.MediaType
import okhttp3.RequestBody
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.Tools

class HttpCompleteUtils {
    companion object {
        fun completeSign(params: Map<String, *>): RequestBody = this.complete(params, true)

        fun completeNotSign(params: Map<String, *>): RequestBody = this.complete(params, false)

        fun completeSign(params: Map<String, *>, ext: Map<String, Any>): RequestBody = complete(params, ext, true)

        fun complete(map: Map<String, *>, ext: Map<String, Any>?, needSign: Boolean): RequestBody {
            // Callers pass the mutable maps they built, of whatever value type.
            @Suppress("UNCHECKED_CAST")
            val params = map as MutableMap<String, Any?>
            // game_key is added before signing, so Tools.sign sees it among the params it signs
            // with the app key.
            params.put("game_key", MDKConfig.getInstance().gameConfig.gameKey)
            if (needSign) {
                params.put("sign", Tools.sign(params, MDKConfig.getInstance().gameConfig.appKey))
            }
            // Extra entries are merged after signing, so they are not part of the signature
            ext?.forEach {
                params.put(it.key, it.value)
            }
            // The whole map is sent as one JSON object, including sign and any extras.
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toString(params))
        }

        fun complete(params: Map<String, *>, needSign: Boolean): RequestBody = this.complete(params, null, needSign)

    }
}
