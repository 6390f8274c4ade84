package com.torvinor.framework.base

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

/**
 * A module the framework drives: the game's host activity forwards its lifecycle to every module,
 * and calls reach a module by function name with JSON params.
 */
abstract class BaseModule {

    abstract fun init()

    /** Runs from the game's Application.onCreate. */
    abstract fun appOnCreate(app: Application)

    abstract fun attachBaseContext(context: Context, params: String?)

    abstract fun setDevParams(params: String)

    /** A call from the game; any result goes back through FrameworkHandler.callback. */
    abstract fun invoke(funcName: String, params: String?)

    /** A call from the game that answers at once. */
    abstract fun invokeReturn(funcName: String, params: String?): String?

    /** A call from another module. */
    abstract fun moduleCall(fromModuleName: String, funcName: String, params: String?)

    abstract fun moduleCallReturn(funcName: String, params: String?): String?

    abstract fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?)

    abstract fun onRestart()

    abstract fun onStart()

    abstract fun onResume()

    abstract fun onPause()

    abstract fun onStop()

    abstract fun onDestroy()

    abstract fun onBackPressed()

    abstract fun onSaveInstanceState(outState: Bundle?)

    abstract fun onNewIntent(intent: Intent?)

    abstract fun onConfigurationChanged(newConfig: Configuration?)

    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
