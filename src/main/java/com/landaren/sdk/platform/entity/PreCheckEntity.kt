/*
 * Pre-check request naming an API and action type, with optional email, mobile or username.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

data class PreCheckEntity(
    @SerializedName("api_name")
    val apiName: String,
    @SerializedName("action_type")
    val actionType: String,
    val email: String?,
    val mobile: String?,
    val username: String?,
)
