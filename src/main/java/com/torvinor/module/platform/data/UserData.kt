package com.torvinor.module.platform.data

/**
 * The game's login as the combo server confirmed it.
 *
 * @param openId the SDK account the login was confirmed for
 * @param data the login data for the game's server, a JSON object in text form
 * @param heartBeat whether the anti-indulgence heartbeat runs for this account
 */
class UserData(
    val openId: String,
    var data: String?,
    val heartBeat: Boolean
)
