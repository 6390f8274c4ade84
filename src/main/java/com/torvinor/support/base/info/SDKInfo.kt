/*
 * Draws on two sources. The values the game sets are read live from InfoModuleHandler and
 * MDKConfig on every call. The defaults sit in one immutable Values object that can be swapped as
 * a whole.
 */
package com.torvinor.support.base.info

import com.landaRen.sdk.platform.config.MDKConfig
import com.torvinor.framework.module.info.InfoModuleHandler

/**
 * What the SDK knows of the game and of the device. The channel, the game's key and the device id
 * are read from where the game sets them up (InfoModuleHandler, and the GameConfig the plug-in
 * builds from the channel parameters); the rest are defaults (an Android client on the official
 * sub-channel).
 */
object SDKInfo {

    /** The game that calls the SDK. */
    class CallerInfo(val gameVersion: String)

    /**
     * All properties are vals, so to change one default you build a new Values and assign it to
     * values.
     */
    class Values(
        /** 2: an Android app. */
        val clientType: Int = 2,
        val subChannelId: Int = 1,
        val callerInfo: CallerInfo = CallerInfo("")
    )

    /**
     * Volatile and replaced as a whole, so readers see either the old set of defaults or the new
     * one, never a mix.
     */
    @Volatile
    var values = Values()

    fun getClientType(): Int = values.clientType

    fun getChannelId(): Int = InfoModuleHandler.instance.channelId

    fun subChannelId(): Int = values.subChannelId

    /** The game's business key; "" until the SDK is started. */
    fun gameBiz(): String = MDKConfig.getInstance().gameConfig?.gameKey ?: ""

    /** The device id the game set (through the plug-in, or the framework's). */
    fun deviceId(): String = MDKConfig.getInstance().gameConfig?.deviceId ?: InfoModuleHandler.instance.deviceId

    fun getCallerInfo(): CallerInfo = values.callerInfo
}
