package com.torvinor.module.platform

import com.torvinor.module.platform.module.ai.AntiIndulgenceManager

/**
 * The platform module: it holds the plug-in that the game drives, and runs the anti-indulgence
 * heartbeat for it.
 */
class PlatformModule private constructor() {

    companion object {
        private val instance = PlatformModule()

        fun getInstance(): PlatformModule = instance
    }

    /** The plug-in; each [PlatformTemp] puts itself here when it is created. */
    var mTemp: PlatformTemp? = null

    init {
        AntiIndulgenceManager.instance.init()
    }
}
