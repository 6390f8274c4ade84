/*
 * Checks whether a share target app is installed by asking the current activity's package manager
 * about each candidate package.
 */
package com.torvinor.module.share

import android.content.pm.PackageManager
import com.torvinor.framework.base.SDKConfig

object ShareUtils {

    /** Whether any of the packages is installed. */
    fun isValidClient(packages: Array<String>): Boolean {
        val pm = SDKConfig.instance.activity.packageManager
        // Stops at the first installed package; an empty array gives false.
        return packages.any {
            try {
                pm.getPackageInfo(it, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
    }
}
