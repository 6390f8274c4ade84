package com.landaRen.sdk.userpermission.internal

/**
 * The outcome of [UserAgreementHandler.load]: [onShow] when the agreement screen opens, then
 * [onAccept] or [onRefuse] with the user's answer. [onAccept] alone comes when nothing needs to
 * be shown.
 */
interface LoadCallback {
    fun onShow()

    fun onAccept()

    fun onRefuse()
}
