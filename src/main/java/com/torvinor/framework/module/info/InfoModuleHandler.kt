/*
 * A shared, mutable holder of the identity values. H.getHeader reads them at each request, so
 * values set later still take effect.
 */
package com.torvinor.framework.module.info

/**
 * The game's identity on the combo server, as the game sets it up: these values go into every
 * signed combo request.
 */
class InfoModuleHandler private constructor() {

    companion object {
        val instance = InfoModuleHandler()
    }

    var appId: Int = 0

    /** The key combo requests are signed with. */
    var appKey: String = ""

    var channelId: Int = 0

    var deviceId: String = ""
}
