/*
 * Reads device facts from Build and the system settings. It gives an empty string instead of null
 * when Build leaves a value unset.
 */
package com.torvinor.support.base.utils

import android.content.Context
import android.os.Build
import android.provider.Settings

object DeviceUtils {

    fun getDeviceModel(): String = Build.MODEL ?: ""

    /** The Android release, e.g. "15". */
    fun getDeviceVersion(): String = Build.VERSION.RELEASE ?: ""

    /**
     * The name the user gave the device (Settings > About); the model when there is none or when
     * [context] is null.
     */
    fun getUserName(context: Context?): String {
        val name = if (context == null) null
        else Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
        // An empty name falls back to the model as well, so the result is empty only when
        // Build.MODEL is.
        return if (name.isNullOrEmpty()) getDeviceModel() else name
    }
}
