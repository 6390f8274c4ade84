/*
 * Gives the push code the current role id from the account channel.
 */
package com.torvinor.module.push

import com.landaren.combo.framework.ComboInternal

object PushUtils {

    /** The role the player entered the game with, or null before that. */
    fun getRoleId(): String? = ComboInternal.accountChannelInternal().roleId
}
