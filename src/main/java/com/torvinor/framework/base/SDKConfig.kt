/*
 * A shared holder of the game's activity; reading activity before it is set throws
 * UninitializedPropertyAccessException.
 */
package com.torvinor.framework.base

import android.app.Activity

/**
 * What the game hands the framework at start: the activity the SDK shows itself on.
 */
class SDKConfig private constructor() {

    companion object {
        val instance = SDKConfig()
    }

    /** Set by the game before any call that shows something. */
    lateinit var activity: Activity
}
