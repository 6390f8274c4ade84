/*
 * Gson fills LoginVerifyEntity from the login-check reply through the @SerializedName keys, and a
 * key missing from the reply leaves its field null, or false for heartbeat. The entity is then
 * turned into the map the game receives (toMap) or into the stored login (toUserData). Both
 * replace a missing text with "" and missing data with "{}".
 */
package com.torvinor.module.platform

import com.google.gson.annotations.SerializedName
import com.torvinor.module.platform.data.UserData

/**
 * Replies of the combo platform server.
 */
interface PlatformApiServer {

    /**
     * The data of a combo login ("combo/granter/login/v2/login"): the combo account of the SDK
     * account that was checked.
     */
    class LoginVerifyEntity {
        @SerializedName("combo_id")
        var comboId: String? = null

        /** The SDK account (uid) the login was checked for. */
        @SerializedName("open_id")
        var openId: String? = null

        @SerializedName("combo_token")
        var comboToken: String? = null

        /** The login data for the game's server, a JSON object in text form. */
        @SerializedName("data")
        var data: String? = null

        /** Whether the anti-indulgence heartbeat runs for this account. */
        @SerializedName("heartbeat")
        var heartBeat: Boolean = false

        /** The login as the game receives it; a missing text becomes "", missing data "{}". */
        fun toMap(): Map<String, Any> = mapOf(
            "combo_id" to (comboId ?: ""),
            "open_id" to (openId ?: ""),
            "combo_token" to (comboToken ?: ""),
            "data" to (data ?: "{}"),
            "heartbeat" to heartBeat
        )

        /**
         * Keeps only openId, data and heartbeat, so comboId and comboToken never reach the stored
         * login.
         */
        fun toUserData(): UserData = UserData(openId ?: "", data ?: "{}", heartBeat)
    }
}
