/*
 * Relays a platform's share outcome to one game-set listener, with one dispatch call per outcome.
 */
package com.landaren.sora.share.core

/**
 * Where platforms send the outcome of a share: to the [listener] the game set.
 */
object ShareManager {

    interface Listener {
        fun onSuccess()

        fun onCancel()

        fun onFailure(code: Int, msg: String)

        /** The platform's app is not on the device. */
        fun onUninstalled()
    }

    /** Set by the game; while it is null, outcomes are dropped. */
    @Volatile
    var listener: Listener? = null

    fun dispatchShareSuccess() {
        listener?.onSuccess()
    }

    fun dispatchShareCancel() {
        listener?.onCancel()
    }

    fun dispatchShareFailure(code: Int, msg: String) {
        // code and msg are passed on unchanged.
        listener?.onFailure(code, msg)
    }

    fun dispatchUninstalled() {
        listener?.onUninstalled()
    }
}
