/*
 * One shared empty Object array for calls that pass no arguments.
 */
package com.landaren.hotfix.runtime.helper

object ArrayHelper {

    /** The argument list of a method that takes none. */
    @JvmField
    val EMPTY: Array<Any?> = arrayOf()
}
