/*
 * Keeps the callback for the second verification by phone or email. openVerifyOtherWeb stores the
 * callback and opens the verification web page for a ticket, and the other two entry points pass
 * the outcome to that callback.
 */
package com.landaRen.sdk.platform.module.realname.modify

import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.web.WebActivity
import com.landaRen.sdk.platform.module.web.WebManager

/**
 * @function: 手机或邮箱二次验证的实例管理
 */
object SafetyVerifyManager {
    const val MESSAGE_KEY = "verify_other_msg"
    /**
     * Only one callback is held. Each openVerifyOtherWeb call replaces the previous one, and no
     * shown code clears it.
     */
    private var verifyOtherCallback: VerifyOtherCallback? = null

    @JvmStatic
    fun openVerifyOtherWeb(ticket: String, callback: VerifyOtherCallback) {
        val webUrl = MdkDomain.webVerifyOther.format(ticket)
        verifyOtherCallback = callback
        WebManager.getInstance().load(webUrl, null, null, WebActivity.TYPE_VERIFY, "", false)
    }

    @JvmStatic
    fun verifyOtherSuccess() {
        // Does nothing when no callback has been stored yet.
        verifyOtherCallback?.onSuccess()
    }

    //ticket 失效回调
    @JvmStatic
    fun verifyOtherTicketInvalid(message: String) {
        verifyOtherCallback?.onTicketInvalid(message)
    }


    interface VerifyOtherCallback {
        fun onSuccess()
        fun onTicketInvalid(message: String)
    }
}
