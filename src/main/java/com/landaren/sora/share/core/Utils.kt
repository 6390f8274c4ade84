/*
 * Reads the app's manifest meta-data.
 */
package com.landaren.sora.share.core

import android.content.Context
import android.content.pm.PackageManager

object Utils {

    /** A string meta-data entry of the app's manifest, or null when there is none. */
    fun getMetaDataString(context: Context, key: String): String? {
        return try {
            // Gives null when the manifest has no meta-data at all or the key holds no string; a
            // package that cannot be found also gives null.
            context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString(key)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
