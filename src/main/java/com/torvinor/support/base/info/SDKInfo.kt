package com.torvinor.support.base.info

/**
 * What the SDK knows of the game and of the device. Whoever starts the SDK sets [values] once,
 * from the game's channel parameters, before the first request; until then the defaults hold
 * (an Android client on the official channel).
 */
object SDKInfo {

    /** The game that calls the SDK. */
    class CallerInfo(val gameVersion: String)

    class Values(
        /** 2: an Android app. */
        val clientType: Int = 2,
        val channelId: Int = 1,
        val subChannelId: Int = 1,
        val gameBiz: String = "",
        val deviceId: String = "",
        val callerInfo: CallerInfo = CallerInfo("")
    )

    @Volatile
    var values = Values()

    fun getClientType(): Int = values.clientType

    fun getChannelId(): Int = values.channelId

    fun subChannelId(): Int = values.subChannelId

    fun gameBiz(): String = values.gameBiz

    fun deviceId(): String = values.deviceId

    fun getCallerInfo(): CallerInfo = values.callerInfo
}
