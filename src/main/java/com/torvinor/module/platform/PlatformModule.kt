/*
 * Holds the one plug-in the game drives and ties the anti-indulgence heartbeat to the game
 * activity's lifecycle, which the game reports through onStop and onRestart.
 */
package com.torvinor.module.platform

import com.torvinor.module.platform.module.ai.AntiIndulgenceManager

/**
 * The platform module: it holds the plug-in that the game drives, and runs the anti-indulgence
 * heartbeat for it. The game's activity forwards its onStop and onRestart here.
 */
class PlatformModule private constructor() {

    companion object {
        private val instance = PlatformModule()

        fun getInstance(): PlatformModule = instance
    }

    /** The plug-in; each [PlatformTemp] puts itself here when it is created. */
    var mTemp: PlatformTemp? = null

    init {
        // Runs once, when getInstance first creates the singleton. A PlatformTemp's constructor
        // triggers that, so the heartbeat manager is set up before onEnterGame starts it.
        AntiIndulgenceManager.instance.init()
    }

    /** The game's activity has gone to the background: the heartbeat pauses. */
    fun onStop() {
        AntiIndulgenceManager.instance.stop()
    }

    /** The game's activity is back: the heartbeat goes on with the rest of its interval. */
    fun onRestart() {
        AntiIndulgenceManager.instance.restart()
    }
}
