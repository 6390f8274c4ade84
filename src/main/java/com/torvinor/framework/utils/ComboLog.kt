/*
 * Wraps android.util.Log with the fixed tag "combo" so the framework's lines can be filtered
 * together. JvmStatic lets Java call each method as a static method.
 */
package com.torvinor.framework.utils

import android.util.Log

/**
 * The framework's log, under one tag.
 */
object ComboLog {

    private const val TAG = "combo"

    @JvmStatic
    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    @JvmStatic
    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    @JvmStatic
    fun w(msg: String) {
        Log.w(TAG, msg)
    }

    @JvmStatic
    fun w(e: Throwable) {
        Log.w(TAG, e)
    }

    @JvmStatic
    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    @JvmStatic
    fun e(msg: String, e: Throwable) {
        Log.e(TAG, msg, e)
    }
}
