/*
 * Deletes the current account: guests are removed on the server and then locally, while other
 * account types are only removed from the local database. unRegister picks the path from the
 * account type, guestDelete sends a signed request through UnRegisterService, and
 * removeCurrentAccount clears the database row before the callback hears of success.
 */
package com.landaRen.sdk.platform.module.unregister

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.callback.UnRegisterCallback
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account

object UnRegisterManager {
    @JvmStatic
    fun unRegister(callback: UnRegisterCallback?) {
        // With no current account the call returns and the callback is never invoked.
        val account = MDKConfig.getInstance().currentAccount ?: return
        when (account.getType()) {
            0 -> {
            }
            Account.TYPE_GUEST -> guestDelete(callback)
            else -> {
                removeCurrentAccount(false)
                callback?.onSuccess()
            }
        }
    }

    private fun guestDelete(callback: UnRegisterCallback?) {
        val params = hashMapOf(
            "device" to MDKConfig.getInstance().gameConfig.deviceId,
            "guest_id" to MDKConfig.getInstance().currentAccount?.uid,
        )
        // completeSign turns the device and guest id map into the signed body the service expects.
        UnRegisterService.guestDelete(HttpCompleteUtils.completeSign(params)).subscribe(object : ProgressSubscriber<Any>() {
            override fun call(data: Any) {
                ComboLog.i("guest delete success")
                MDKTracker.trace(MDKTracker.VISITOR_DELETE_SUCCESS)
                removeCurrentAccount(true)
                callback?.onSuccess()
            }

            // On failure the local account is kept and the callback is not called; only the
            // failure is traced.
            override fun onError(e: Throwable?) {
                super.onError(e)
                MDKTracker.trace(MDKTracker.VISITOR_DELETE_FAILED)
            }
        })
    }

    private fun removeCurrentAccount(isGuest: Boolean) {
        // Both branches act only while a current account exists; guests go through deleteGuest,
        // and others are deleted by their id.
        if (isGuest) {
            MDKConfig.getInstance().currentAccount?.let {
                DBManager.getInstance().deleteGuest()
            }
        } else {
            MDKConfig.getInstance().currentAccount?.let {
                DBManager.getInstance().deleteById(it.getId())
            }
        }
    }
}
