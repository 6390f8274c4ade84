/*
 * Real-name details mapped by Gson: the operation, the name and the identity card number.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

data class ModifyRealNameEntity(
    @SerializedName("realname_operation")
    val operation: String,
    @SerializedName("realname")
    val realName: String,
    @SerializedName("identity_card")
    val identityCode: String
)
