/*
 * A load reports in two steps: first that the screen showed, then acceptance.
 */
package com.landaRen.sdk.userpermission.internal

/**
 * The outcome of [UserAgreementHandler.load]: [onShow] when the agreement screen opens, then
 * [onAccept] once the user accepts. [onAccept] alone comes when nothing needs to be shown.
 */
interface LoadCallback {
    fun onShow()

    fun onAccept()
}
