/*
 * Builds the device and app facts that lead every report. Each call returns a fresh,
 * insertion-ordered map, so a caller may add its own keys to it.
 */
package com.torvinor.support.base

import android.content.Context
import android.os.Build
import com.torvinor.support.base.utils.DeviceUtils

/**
 * The device and app facts that go with every report.
 */
class BaseDataReport private constructor() {

    /** OS, device model and, when [context] is given, the app's package and version. */
    fun getBaseData(context: Context?): MutableMap<String, Any> {
        val data = LinkedHashMap<String, Any>()
        data["os"] = "android"
        data["os_version"] = DeviceUtils.getDeviceVersion()
        data["sdk_int"] = Build.VERSION.SDK_INT
        data["device_model"] = DeviceUtils.getDeviceModel()
        // Without a context, as KibanaDataReport calls it, only the four device keys are present.
        if (context != null) {
            data["package"] = context.packageName
            try {
                val info = context.packageManager.getPackageInfo(context.packageName, 0)
                data["app_version"] = info.versionName ?: ""
            } catch (e: Exception) {
                data["app_version"] = ""
            }
        }
        return data
    }

    companion object {
        val instance = BaseDataReport()
    }
}
