/*
 * Derives the notice service's addresses from the one base host that H chooses.
 */
package com.torvinor.support.config

import com.torvinor.support.base.H

/**
 * The service addresses of the current environment.
 */
object ConfigCenter {

    /** Addresses of the notice service. */
    class EnvConfigUrl(
        val checkPopImages: String?,
        val checkPopNotice: String?,
        val consumePopImage: String?
    )

    class Config(val envConfigUrl: EnvConfigUrl)

    /** Built on each call, so a change of env or of the host setting applies at once. */
    fun currentConfig(): Config {
        val base = H.host("https://announcement-api.example/", "https://announcement-api-test.example/")
        /**
         * For example, in production checkPopNotice is the base plus "notice/api/checkPopNotice".
         * The other two paths keep a trailing "/" and checkPopNotice does not.
         */
        return Config(
            EnvConfigUrl(
                checkPopImages = base + "notice/api/checkPopImages/",
                checkPopNotice = base + "notice/api/checkPopNotice",
                consumePopImage = base + "notice/api/consumePopImage/"
            )
        )
    }
}
