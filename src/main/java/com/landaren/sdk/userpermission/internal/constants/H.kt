/*
 * Supplies the agreement requests' environment-dependent base URL and identity headers, handing
 * env checks to the support H; nothing is cached, so each request sees the current env and handler
 * fields.
 */
package com.landaRen.sdk.userpermission.internal.constants

import com.landaRen.sdk.userpermission.internal.UserAgreementHandler
import com.torvinor.support.base.H as SupportH

/**
 * Host and request headers of the agreement service (the combo server); env and the host
 * setting are those of [com.torvinor.support.base.H].
 */
object H {

    /** Base URL, ending in "/"; read at each request, so it follows env. */
    val base: String
        get() = SupportH.host("https://combo-sdk.example/", "https://combo-sdk-test.example/")

    fun isDev(): Boolean = SupportH.isDev()

    fun isOS(): Boolean = SupportH.isOS()

    /** The game's identity as [UserAgreementHandler.init] received it. */
    fun getHeader(): Map<String, String> {
        val handler = UserAgreementHandler.instance
        // A value the handler lacks is sent as an empty string, so every request carries all four
        // headers.
        return mapOf(
            "x-rpc-app_id" to (handler.appid ?: ""),
            "x-rpc-channel_id" to (handler.channelId ?: ""),
            "x-rpc-channel_version" to (handler.channelVersion ?: ""),
            "x-rpc-language" to (handler.language ?: "")
        )
    }
}
