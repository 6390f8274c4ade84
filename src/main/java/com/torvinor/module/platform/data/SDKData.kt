/*
 * Keeps one shared instance, created eagerly, which PlatformHandler and PlatformTemp read and
 * write. gameData is never null, because it starts as an empty GameData.
 */
package com.torvinor.module.platform.data

/**
 * What the platform module holds for the running game: the channel params the game sets up, the
 * confirmed login and the role in play.
 */
class SDKData private constructor() {

    /** The channel's keys (e.g. "business_key", "app_key"), set by the game before setEnv. */
    var channelParams: Map<String, String> = emptyMap()

    /** Null until a login is confirmed by the combo server. */
    var userData: UserData? = null

    /** Replaced each time the game enters a role. */
    var gameData: GameData = GameData()

    companion object {
        private val instance = SDKData()

        fun getInstance(): SDKData = instance
    }
}
