/*
 * Collects captcha verification results, a geetest triple or aliData, together with a key, for
 * Gson serialization.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaRen.support.utils.StringUtils

class MMTEntity {

    var key = ""

    @Expose
    @SerializedName("geetest_challenge")
    var geetestChallenge = ""

    @Expose
    @SerializedName("geetest_validate")
    var geetestValidate = ""

    @Expose
    @SerializedName("geetest_seccode")
    var geetestSeccode = ""

    @Expose
    @SerializedName("ali_data")
    var aliData = ""

    /**
     * A non-empty key is always required. With a key, a non-empty aliData alone is enough for this
     * to return false.
     */
    fun isEmpty(): Boolean = (StringUtils.isEmpty(key))
            || (StringUtils.isEmpty(geetestChallenge, geetestValidate, geetestSeccode)
            && StringUtils.isEmpty(aliData))

}
