/*
 * A shared relay from modules to the game. callback runs whatever listener is set at that moment,
 * synchronously on the calling thread, so a listener that needs the main thread depends on callers
 * posting there.
 */
package com.torvinor.framework.base

/**
 * The one route by which module results reach the game: the game sets [listener], and every
 * module hands its results to [callback].
 */
class FrameworkHandler private constructor() {

    companion object {
        val instance = FrameworkHandler()
    }

    fun interface Listener {
        fun onResult(funcName: String?, result: String?)
    }

    /** Set by the game. While it is null, results are dropped. */
    var listener: Listener? = null

    fun callback(funcName: String?, result: String?) {
        listener?.onResult(funcName, result)
    }
}
