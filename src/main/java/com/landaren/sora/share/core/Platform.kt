/*
 * Contract every share target implements: named by identity, set up by init with a context, and
 * asked to share from an activity.
 */
package com.landaren.sora.share.core

import android.app.Activity
import android.content.Context

/**
 * One share target. Its result goes out through [ShareManager]'s dispatch calls.
 */
interface Platform {

    /** The number the game names this platform by. */
    fun identity(): String

    fun init(context: Context)

    fun share(activity: Activity, shareType: String, data: ShareData)
}
