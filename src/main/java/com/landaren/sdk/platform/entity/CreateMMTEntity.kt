/*
 * Parses the server's mmt_data block and repackages its gt, challenge, key and success values as a
 * JSONObject through toGeeJson.
 */
package com.landaRen.sdk.platform.entity

import android.text.TextUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

class CreateMMTEntity {
    @Expose
    @SerializedName("mmt_data")
    var mmtData: MMTData? = null


    /**
     * False when mmtData is null or its gt is empty.
     */
    val isGee: Boolean
        get() = !TextUtils.isEmpty(mmtData?.gt)

    fun toGeeJson(): JSONObject {
        val json = JSONObject()
        // If mmtData is null, these values are null and JSONObject.put drops those keys.
        // new_captcha is always written as boolean true, regardless of the parsed newCaptcha
        // string.
        json.put("success", mmtData?.success)
        json.put("challenge", mmtData?.challenge)
        json.put("mmt_key", mmtData?.mmtKey)
        json.put("gt", mmtData?.gt)
        json.put("new_captcha", true)
        return json
    }

    class MMTData {
        val gt: String = ""
        val challenge: String = ""

        @Expose
        @SerializedName("new_captcha")
        val newCaptcha: String = ""

        @Expose
        @SerializedName("mmt_key")
        val mmtKey: String = ""

        @Expose
        @SerializedName("ali_appkey")
        val aliAppkey: String = ""

        @Expose
        @SerializedName("ali_scene")
        val aliScene: String = ""

        var success = 0
            private set
    }
}
