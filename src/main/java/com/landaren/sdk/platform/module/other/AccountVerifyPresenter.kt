/*
 * Runs the two-step code flow for AccountVerifyActivity. getCode first passes human-machine
 * verification, then calls preGrant and keeps the returned ticket, and grant later sends that
 * ticket with the user's code. A successful grant saves the new game token on the current account,
 * persists it through DBManager and calls the activity's verifySuccess. Subscriptions are added to
 * compositeSubscription.
 */
package com.landaRen.sdk.platform.module.other

import android.text.TextUtils

import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.GrantEntity
import com.landaRen.sdk.platform.entity.PreGrantEntity
import com.landaren.combo.support.ToastUtils

class AccountVerifyPresenter(activity: AccountVerifyActivity) :
    BaseMvpPresenter<AccountVerifyActivity, AccountVerifyModel>(activity, AccountVerifyModel()) {

    /**
     * Empty until a preGrant succeeds and reset to empty when one fails, so grant refuses to run
     * after a failed code request.
     */
    var ticket = ""

    fun getCode(phoneNumber: String, way: String, isAccountVerify: Boolean = false) {
        MDKTracker.traceVerify(1, 9)

        // realGetCode runs only from passed, using the header the verification produced.
        ManMachineVerify.verify(mActivity.sdkActivity, "/device/api/preGrantByTicket",
            "device_grant",
            null,
            phoneNumber,
            null,
            object : ManMachineVerify.MMVerifyCallback() {
                override fun passed(verifyHeader: String) {
                    realGetCode(way, isAccountVerify, verifyHeader)
                }

            })
    }

    private fun realGetCode(way: String, isAccountVerify: Boolean, verifyHeader: String) {
        compositeSubscription.add(
            mModel.preGrant(
                MDKConfig.getInstance().gameConfig.deviceId,
                way,
                if (isAccountVerify) MDKConfig.getInstance().tempAccount.deviceGrantTicket else
                    MDKConfig.getInstance().currentAccount.deviceGrantTicket,
                verifyHeader
            )
                .subscribe(object : ProgressSubscriber<PreGrantEntity?>() {
                    override fun call(t: PreGrantEntity?) {
                        // A null result leaves the previous ticket in place and does not start the
                        // timer.
                        t ?: return

                        ticket = t.ticket
                        mActivity.getCodeSuccess()

                        MDKTracker.traceVerify(1, 10)
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        ticket = ""

                        MDKTracker.traceVerify(1, 11)
                    }
                })
        )
    }

    fun grant(type: Int, code: String?) {
        if (TextUtils.isEmpty(ticket)) {
            ToastUtils.show(MDKTools.getString("no_captcha"))
            return
        }
        // isEmpty is also true for null, so code!! below cannot throw.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(MDKTools.getString("captcha_empty"))
            return
        }

        MDKTracker.traceVerify(1, 12)

        compositeSubscription.add(mModel.grant(
            ticket, code!!
        )
            .subscribe(object : ProgressSubscriber<GrantEntity?>() {
                override fun call(t: GrantEntity?) {
                    t ?: return

                    // The token must be stored before verifySuccess, which copies the current
                    // account's token into the login entity.
                    MDKConfig.getInstance().currentAccount.token = t.gameToken
//                保存数据库信息
                    DBManager.getInstance()
                        .saveOrUpdate(MDKConfig.getInstance().currentAccount)
                    mActivity.verifySuccess()

                    MDKTracker.traceVerify(1, 13)
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    MDKTracker.traceVerify(1, 14)
                }
            }))
    }
}
