/*
 * Request body for changing real-name data, tied to an action ticket. isCrypto defaults to true
 * unless the caller passes false.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

class ModifyRealNameRequest(
    @SerializedName("action_ticket") val actionTicket: String,
    @SerializedName("realname") val realName: String,
    @SerializedName("identity_card") val identityCode: String,
    @SerializedName("is_crypto") val isCrypto: Boolean = true
)
