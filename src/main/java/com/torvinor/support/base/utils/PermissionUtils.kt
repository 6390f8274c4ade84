/*
 * requestPermission answers at once if the permission is granted; otherwise it stores the request
 * in pending under its code and asks the system. onRequestPermissionsResult then reports success
 * or failure. After a permanent denial with a settings dialog configured, it keeps the request
 * pending instead. The user's return from the settings page then arrives in onActivityResult under
 * the same request code. Each path that calls back also removes the request.
 */
package com.torvinor.support.base.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast

/**
 * Asks for one runtime permission at a time. The activity must forward its
 * onRequestPermissionsResult and onActivityResult here.
 */
object PermissionUtils {

    interface RequestPermissionResultCallback {
        fun onSuccess()
        fun onFailure()
    }

    /** The tip shown while the system asks for the permission. */
    class TipsUIParam(val message: String)

    /** The dialog that offers the app's settings page once the user has denied for good. */
    class GotoSettingUIParam(
        val title: String,
        val message: String,
        val cancelText: String,
        val gotoSettingText: String
    )

    class RequestPermissionParam(
        val requestCode: Int,
        val permission: String,
        val callback: RequestPermissionResultCallback,
        val tipsUIParam: TipsUIParam?,
        val gotoSettingUIParam: GotoSettingUIParam?
    )

    /** Requests waiting for an answer, by request code. */
    private val pending = HashMap<Int, RequestPermissionParam>()

    fun requestPermission(activity: Activity, param: RequestPermissionParam) {
        /**
         * Before API 23 isGranted is always true, so the callback fires without asking.
         */
        if (isGranted(activity, param.permission)) {
            param.callback.onSuccess()
            return
        }
        /**
         * A request whose code is already pending replaces the earlier one.
         */
        pending[param.requestCode] = param
        param.tipsUIParam?.let { Toast.makeText(activity, it.message, Toast.LENGTH_LONG).show() }
        /**
         * Needs API 23; older versions never get here, because isGranted returned true.
         */
        activity.requestPermissions(arrayOf(param.permission), param.requestCode)
    }

    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Results for codes that are not pending are ignored, so the activity may forward every
        // result.
        val param = pending[requestCode] ?: return
        // An empty grantResults, which the system sends when the request is interrupted, counts as
        // a denial.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            pending.remove(requestCode)
            param.callback.onSuccess()
            return
        }
        // Denied with "don't ask again": only the settings page can grant it now.
        val setting = param.gotoSettingUIParam
        // With gotoSettingUIParam null, any denial goes straight to onFailure; the request stays
        // pending only while the dialog is up.
        if (setting != null && !activity.shouldShowRequestPermissionRationale(param.permission)) {
            showGotoSetting(activity, param, setting)
        } else {
            pending.remove(requestCode)
            param.callback.onFailure()
        }
    }

    /** The user is back from the settings page: the answer is whatever they left there. */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Removing the request first makes a later result for the same code a no-op. The settings
        // page's resultCode is ignored and the permission is checked again instead.
        val param = pending.remove(requestCode) ?: return
        if (isGranted(activity, param.permission)) param.callback.onSuccess() else param.callback.onFailure()
    }

    private fun showGotoSetting(activity: Activity, param: RequestPermissionParam, setting: GotoSettingUIParam) {
        val builder = AlertDialog.Builder(activity)
        if (setting.title.isNotEmpty()) builder.setTitle(setting.title)
        // Not cancelable, so the user must pick a button; the request cannot be left pending by
        // dismissing the dialog.
        builder.setMessage(setting.message)
            .setCancelable(false)
            .setNegativeButton(setting.cancelText) { _, _ ->
                pending.remove(param.requestCode)
                param.callback.onFailure()
            }
            .setPositiveButton(setting.gotoSettingText) { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", activity.packageName, null))
                // Sent with the same request code, so the return from the settings page reaches
                // onActivityResult for this request.
                activity.startActivityForResult(intent, param.requestCode)
            }
            .show()
    }

    private fun isGranted(activity: Activity, permission: String): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
            activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
