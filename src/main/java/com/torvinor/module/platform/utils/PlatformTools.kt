/*
 * Gives Kotlin and Java callers (through @JvmStatic) a single call for SDK texts by key.
 */
package com.torvinor.module.platform.utils

import com.torvinor.support.base.BaseInfo

object PlatformTools {

    /** The text for key from the SDK's text table; an unknown key is given back as it is. */
    @JvmStatic
    fun getString(key: String): String = BaseInfo.getInstance().getString(key)
}
