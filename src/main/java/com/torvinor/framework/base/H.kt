/*
 * Combo server settings that pass env checks on to the support H and build per-request headers
 * from InfoModuleHandler.
 */
package com.torvinor.framework.base

import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.support.base.H as SupportH

/**
 * The combo server's host and request headers. The env and the host rule are those of
 * [com.torvinor.support.base.H], so the one setting there moves these requests too.
 */
object H {

    /** Base URL of the combo server, ending in "/"; read at each request, so it follows env. */
    @JvmStatic
    val base: String
        get() = SupportH.host("https://combo-sdk.example/", "https://combo-sdk-test.example/")

    @JvmStatic
    fun isDev(): Boolean = SupportH.isDev()

    @JvmStatic
    fun isOS(): Boolean = SupportH.isOS()

    /** The game's identity, sent with every combo request. */
    @JvmStatic
    fun getHeader(): Map<String, String> {
        // The values are read at each call, so identity values set after startup still go into
        // later requests; an appId of 7 is sent as "7".
        val info = InfoModuleHandler.instance
        return mapOf(
            "x-rpc-app_id" to info.appId.toString(),
            "x-rpc-channel_id" to info.channelId.toString(),
            "x-rpc-device_id" to info.deviceId
        )
    }
}
