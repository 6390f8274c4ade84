/*
 * Handles phone-login responses: a null result is dropped silently, otherwise the account's uid
 * and type are stored in the shared MDKConfig before call0 hands the entity to the subclass.
 */
package com.landaRen.sdk.platform.callback

import android.app.Activity
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.PhoneLoginEntity

abstract class PhoneLoginEntityProgressSubscriber(val activity: Activity) : ProgressSubscriber<PhoneLoginEntity>() {

    override fun call(t: PhoneLoginEntity?) {
        if (t == null) {
            return
        }
        val account = t.account.toAccount()
        MDKConfig.getInstance().accountId = account.uid
        MDKConfig.getInstance().accountType = account.type.toString()

        // call0 runs only after the config is updated, so subclasses can read the new account from
        // MDKConfig.
        call0(t)
    }

    abstract fun call0(t: PhoneLoginEntity)

}
