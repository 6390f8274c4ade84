/*
 * Every host URL goes through host(), so changing env or setting the system property redirects all
 * of them without touching callers.
 */
package com.torvinor.support.base

/**
 * The environment the SDK runs in, and the one place where hosts are chosen by it.
 */
object H {
    /**
     * The setting that points every host at another server (for instance a stand-in on this
     * machine): a Java system property holding a base URL that ends in "/".
     */
    private const val HOST_SETTING = "sdk.host"

    /** "0" production, "1" sandbox, "2" test. */
    var env: String = "0"

    /**
     * Any value other than "1" or "2", unknown ones included, is treated as production.
     */
    fun isDev(): Boolean = env == "1" || env == "2"

    /** This build serves the domestic region; nothing selects the overseas hosts. */
    fun isOS(): Boolean = false

    /** A dev env gets the test host; the host setting, when present, wins over both. */
    fun host(production: String, test: String): String =
        System.getProperty(HOST_SETTING) ?: if (isDev()) test else production

    /**
     * For example, env "2" with no property set gives the test static host.
     */
    fun getCdnBase(): String = host("https://sdk-static.example/", "https://sdk-static-test.example/")
}
