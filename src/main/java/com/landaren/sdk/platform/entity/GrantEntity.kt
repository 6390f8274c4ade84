/*
 * Pairs a login ticket with a game token, mapped by Gson from login_ticket and game_token.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.SerializedName

data class GrantEntity(
    @SerializedName("login_ticket")
    val ticket: String,
    @SerializedName("game_token")
    val gameToken: String
)
