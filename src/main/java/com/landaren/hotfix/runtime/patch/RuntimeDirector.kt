/*
 * invocationDispatch returns Any?, so a redirected method has to cast the value to its own return
 * type. A method without arguments can pass an empty array such as ArrayHelper.EMPTY.
 */
package com.landaren.hotfix.runtime.patch

/**
 * What a patch runtime installs into a patchable class's `m__m` field. Each patchable method
 * has its own index; when [isRedirect] claims it, the method hands the call to
 * [invocationDispatch] and returns what that returns, instead of running its own body.
 */
interface RuntimeDirector {

    fun isRedirect(index: Int): Boolean

    /** Runs method [index] of [receiver] with [args] (the method's arguments, in order). */
    fun invocationDispatch(index: Int, receiver: Any?, vararg args: Any?): Any?
}
