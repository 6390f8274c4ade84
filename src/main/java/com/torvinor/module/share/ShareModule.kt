/*
 * Plugs the share feature into the framework's module lifecycle. A single instance forwards app
 * start-up to ShareHandler, routes the "share_share" call to it and resumes a pending share when
 * the permission answer arrives. Every other hook is left empty.
 */
package com.torvinor.module.share

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.utils.ComboLog

class ShareModule private constructor() : BaseModule() {

    companion object {
        var instance: ShareModule = ShareHolder.holder
    }

    private object ShareHolder {
        val holder = ShareModule()
    }

    override fun init() {
        // empty
    }

    /**
     * Uses the application context to load the share config and enable platforms. Shares made
     * before this has run fail as unsupported.
     */
    override fun appOnCreate(app: Application) {
        ShareHandler.instance.appOnCreate(app.applicationContext)
    }

    override fun invoke(funcName: String, params: String?) {
        ComboLog.i("invoke funcName $funcName params $params")
        // Only "share_share" is handled. Any other name is logged above and otherwise ignored.
        when (funcName) {
            "share_share" -> ShareHandler.instance.share(params)
        }
    }

    /**
     * Nothing is returned synchronously: both return hooks give an empty string.
     */
    override fun invokeReturn(funcName: String, params: String?): String? {
        return ""
    }

    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {

    }

    override fun moduleCallReturn(funcName: String, params: String?): String? {
        return ""
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        when (requestCode) {
            // Any response with this code continues the stored share, whatever grantResults holds.
            // Other codes are ignored.
            ShareConst.PermissonRequestCode.SHARE_ALL_PERMISSON_REQUEST_CODE -> ShareHandler.instance.shareDirect()
        }
    }

    override fun attachBaseContext(context: Context, params: String?) {

    }

    override fun setDevParams(params: String) {

    }

    override fun onRestart() {

    }

    override fun onStart() {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStop() {

    }

    override fun onDestroy() {

    }

    override fun onBackPressed() {

    }

    override fun onSaveInstanceState(outState: Bundle?) {

    }

    override fun onNewIntent(intent: Intent?) {

    }

    override fun onConfigurationChanged(newConfig: Configuration?) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

}
