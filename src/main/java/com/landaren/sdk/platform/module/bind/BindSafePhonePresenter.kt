/*
 * Runs the two-step safe-phone binding: a captcha request first obtains and stores a ticket, and a
 * bind request then uses that ticket with the entered code. getCaptcha validates the number,
 * creates the ticket and passes a human verification check. Only then does it send the captcha,
 * starting the layout's countdown on success. bind validates its inputs and needs the stored
 * ticket; on success it finishes the screen before calling the success callback. Each request's
 * subscription goes into compositeSubscription.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.support.utils.Tools
import com.landaren.combo.support.ToastUtils

class BindSafePhonePresenter(activity: BindSafePhoneActivity) : BaseMvpPresenter<BindSafePhoneActivity, BindSafePhoneModel>(activity, BindSafePhoneModel()) {

    /**
     * This is null until a ticket response succeeds, and each later success overwrites it. bind
     * reads it, so bind shows the no_captcha toast until getCaptcha has worked once.
     */
    private var ticket: String? = null

    fun getCaptcha(mobile: String?, uid: String?, token: String?) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(MDKTools.getString("phone_empty"))
            return
        }

        if (!Tools.isPhone(mobile)) {
            ToastUtils.show(MDKTools.getString("invaild_phone"))
            return
        }
        val subscription = mModel.createTicket(getUid(uid), getToken(token)).subscribe(object :
                ProgressSubscriber<TicketEntity>() {
            override fun call(entity: TicketEntity?) {
                // A null or unsuccessful response leaves the stored ticket unchanged and sends no
                // captcha.
                if (entity != null && entity.isSuccess) {
                    ticket = entity.ticket
                    sendCaptcha(entity.ticket, mobile)
                }
            }
        })
        compositeSubscription.add(subscription)
    }

    private fun sendCaptcha(ticket: String?, mobile: String?) {
        MDKTracker.traceVerify(2, 9)
        // The captcha is sent only from passed; no other verification outcome is handled here.
        ManMachineVerify.verify(mActivity.sdkActivity, "/shield/api/mobileCaptcha", "bind_mobile", null, mobile, null, object : ManMachineVerify.MMVerifyCallback() {
            override fun passed(header: String?) {
                val subscription = mModel.sendCaptcha("bind_mobile", ticket, mobile, true, header).subscribe(object : ProgressSubscriber<Any>() {

                    override fun call(entity: Any?) {
                        mActivity.mLayout.startTiming()
                        MDKTracker.traceVerify(2, 10)
                    }

                    override fun onError(ex: Throwable) {
                        super.onError(ex)
                        MDKTracker.traceVerify(2, 11)
                    }
                })

                compositeSubscription.add(subscription)
            }

        })


    }

    fun bind(mobile: String?, captcha: String?, uid: String?) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.show(MDKTools.getString("phone_empty"))
            return
        }

        if (!Tools.isPhone(mobile)) {
            ToastUtils.show(MDKTools.getString("invaild_phone"))
            return
        }

        // This is checked before the captcha, so a user who never requested a code is told that
        // first, even with a code typed in.
        if (TextUtils.isEmpty(ticket)) {
            ToastUtils.show(MDKTools.getString("no_captcha"))
            return
        }

        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(MDKTools.getString("captcha_empty"))
            return
        }

        // The earlier empty check makes the non-null assertion hold. For example, "12345" shows
        // invaild_captcha, while "123456" goes on to the request.
        if (captcha!!.length != 6) {
            ToastUtils.show(MDKTools.getString("invaild_captcha"))
            return
        }

        startBindSafeMobile(captcha, mobile, ticket, uid)

    }

    private fun startBindSafeMobile(captcha: String?, mobile: String?, ticket: String?, uid: String?) {
        MDKTracker.traceVerify(2, 12)
        val subscription = mModel.bindMobile(captcha, mobile, ticket, getUid(uid)).subscribe(object : ProgressSubscriber<Any>() {
            override fun call(entity: Any?) {
                // The screen is finished before the success callback runs.
                mActivity.sdkActivity.finish()
                BindManager.instance.bindSafePhoneCallback?.onSuccess()
                MDKTracker.traceVerify(2, 13)
            }

            override fun onError(ex: Throwable) {
                super.onError(ex)
                MDKTracker.traceVerify(2, 14)
            }

            override fun getNoticeText(): String {
                return MDKTools.getString("bind_request")
            }
        })
        compositeSubscription.add(subscription)
    }

    /**
     * Both helpers return their argument unchanged.
     */
    private fun getToken(token: String?): String? {
        return token
    }

    private fun getUid(uid: String?): String? {
        return uid
    }

}
