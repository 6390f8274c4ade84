/*
 * Open request body that sends the action ticket and action type under snake_case keys.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

open class EmailCaptchaRequest(
    @SerializedName("action_ticket")
    val actionTicket: String,
    @SerializedName("action_type")
    val actionType: String
)
