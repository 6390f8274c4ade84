/*
 * Any click on the view this listener is set on reports the web mode to onSelectedVerifyMode,
 * whatever the view is, and the subclass decides what choosing that mode starts.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.view.View

/**
 * Click listener of the "other verify" link of the real-name change: a click selects the other
 * verification, which the SDK offers as one mode, the web page of [SafetyVerifyManager].
 */
abstract class ModifyVerifyModeListener : View.OnClickListener {

    override fun onClick(v: View?) {
        onSelectedVerifyMode(VERIFY_MODE_WEB)
    }

    abstract fun onSelectedVerifyMode(verifyMode: String)

    companion object {
        const val VERIFY_MODE_WEB = "web"
    }
}
