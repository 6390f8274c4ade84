/*
 * Every hook is empty, so a subclass overrides only the ones it uses. invoke alone is abstract,
 * because every module must answer the calls routed to it. Results of invoke travel separately
 * through FrameworkHandler, while invokeReturn and moduleCallReturn answer in their return value.
 */
package com.torvinor.framework.base

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

/**
 * A module the framework drives: the game's host activity forwards its lifecycle to every module,
 * and calls reach a module by function name with JSON params. A module overrides what it needs.
 */
abstract class BaseModule {

    open fun init() {
    }

    /** Runs from the game's Application.onCreate. */
    open fun appOnCreate(app: Application) {
    }

    open fun attachBaseContext(context: Context, params: String?) {
    }

    open fun setDevParams(params: String) {
    }

    /** A call from the game; any result goes back through FrameworkHandler.callback. */
    abstract fun invoke(funcName: String, params: String?)

    /** A call from the game that answers at once. */
    open fun invokeReturn(funcName: String, params: String?): String? = ""

    /** A call from another module. */
    open fun moduleCall(fromModuleName: String, funcName: String, params: String?) {
    }

    /**
     * Returns empty text, not null, when a module does not override it, so a caller cannot tell
     * this from an empty answer.
     */
    open fun moduleCallReturn(funcName: String, params: String?): String? = ""

    open fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
    }

    open fun onRestart() {
    }

    open fun onStart() {
    }

    open fun onResume() {
    }

    open fun onPause() {
    }

    open fun onStop() {
    }

    open fun onDestroy() {
    }

    open fun onBackPressed() {
    }

    open fun onSaveInstanceState(outState: Bundle?) {
    }

    open fun onNewIntent(intent: Intent?) {
    }

    open fun onConfigurationChanged(newConfig: Configuration?) {
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
