/*
 * Request body pairing a ticket with an action type; both may be null.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

data class ConfirmRealPersonRequest(
    val ticket: String?,
    @SerializedName("action_type")
    val actionType: String?
)
