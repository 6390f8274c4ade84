/*
 * Reports the outcome either as a result string or as a code with an optional exception.
 */
package com.landaren.combo.interf

/**
 * The answer a combo UI element's handler gives the view that invoked it.
 */
interface INormalCallback {

    fun onSuccess(result: String)

    fun onFailed(code: Int, e: Exception?)
}
