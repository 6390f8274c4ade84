/*
 * Runs the server calls for changing an account's real-name record. It gets an action ticket,
 * sends and checks a mobile or email captcha against that ticket, and submits the new name and
 * identity code encrypted with a public key. Captcha sends first pass a man-machine check in
 * ManMachineVerify, then post with the header that check returns. Each send or check wraps the
 * caller's callback in one that logs a tracker event before forwarding, and every ticket-bound
 * reply is sorted by verifyTicketResponse into success, ticket expired or failed. The ticket from
 * requestTicket is what the later calls take, and TRACE_TYPE is shared by every tracker call.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.app.Activity
import android.content.Intent
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.EmailCaptchaRequest
import com.landaRen.sdk.platform.entity.ModifyRealNameEntity
import com.landaRen.sdk.platform.entity.ModifyRealNameRequest
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.entity.VerifyEmailCaptchaRequest
import com.landaRen.sdk.platform.entity.VerifyMobileCaptchaRequest
import com.landaRen.sdk.platform.module.shiren.modify.ModifyVerifyActivity
import com.landaRen.support.http.BaseResponse
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.RSAUtils
import com.landaren.combo.support.ToastUtils
import java.util.concurrent.TimeUnit

object ModifyRealNameService {
    private const val ACTION_TYPE = "modify_realname"
    /**
     * Read when each tracker call runs, not when a request starts, so setTraceType also changes
     * the events of requests already in flight whose callbacks fire afterwards.
     */
    private var TRACE_TYPE = 2
    fun setTraceType(type: Int) {
        TRACE_TYPE = type
    }

    /**
     * Posts the action type, account id and game token unsigned to the login domain. action
     * receives the ticket only when the reply is non-null and reports success; otherwise nothing
     * is called.
     */
    fun requestTicket(context: Activity, uid: String, token: String, action: (String) -> Unit) {
        val map = hashMapOf(
            "action_type" to ACTION_TYPE,
            "account_id" to uid,
            "game_token" to token
        )
        HttpUtils.compose<TicketEntity>(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkLogin
            ).createTicket(
                HttpCompleteUtils.completeNotSign(
                    map
                )
            )
        ).subscribe(object : ProgressSubscriber<TicketEntity>() {
            override fun call(t: TicketEntity?) {
                if (t != null && t.isSuccess) {
                    action(t.ticket)
                }
            }
        })
    }

    /**
     * Logs event 13 on entry, 14 on success and 15 on both expiry and failure, so the tracker
     * cannot tell those two apart. The caller's callback runs after each event.
     */
    fun verifyEmailCaptcha(context: Activity, ticket: String, captcha: String, callback: VerifyCallback) {
        MDKTracker.traceRealName(
            TRACE_TYPE, 13
        )
        val traceCallback: VerifyCallback = object : VerifyCallback {
            override fun onSuccess() {
                MDKTracker.traceRealName(
                    TRACE_TYPE, 14
                )
                callback.onSuccess()
            }

            override fun onTicketExpired() {
                MDKTracker.traceRealName(
                    TRACE_TYPE, 15
                )
                callback.onTicketExpired()
            }

            override fun onFailed() {
                MDKTracker.traceRealName(
                    TRACE_TYPE, 15
                )
                callback.onFailed()
            }
        }
        val request = VerifyEmailCaptchaRequest(ticket, ACTION_TYPE, captcha)
        val observable = HttpUtils.create(
            ApiServer::class.java,
            MdkDomain.baseSdkLogin
        ).verifyEmailCaptcha(request)
        // The reply goes through ticketCommonHandler with traceCallback, so the tracker event is
        // logged before the caller hears the outcome.
        ticketCommonHandler(context, observable, traceCallback)
    }

    /**
     * Same pattern as the email check with events 6, 7 and 8, where 8 covers both expiry and
     * failure.
     */
    fun verifyMobileCaptcha(context: Activity, ticket: String, captcha: String, callback: VerifyCallback) {
        MDKTracker.traceRealName(
            TRACE_TYPE, 6
        )
        val traceCallback: VerifyCallback = object : VerifyCallback {
            override fun onSuccess() {
                MDKTracker.traceRealName(
                    TRACE_TYPE, 7
                )
                callback.onSuccess()
            }

            override fun onTicketExpired() {
                MDKTracker.traceRealName(
                    TRACE_TYPE, 8
                )
                callback.onTicketExpired()
            }

            override fun onFailed() {
                MDKTracker.traceRealName(
                    TRACE_TYPE, 8
                )
                callback.onFailed()
            }
        }
        val request = VerifyMobileCaptchaRequest(ticket, ACTION_TYPE, captcha)
        val observable = HttpUtils.create(
            ApiServer::class.java,
            MdkDomain.baseSdkLogin
        ).verifyMobileCaptcha(request)
        ticketCommonHandler(context, observable, traceCallback)
    }

    /**
     * The verify screens' configs carry the ticket and the contact each step needs.
     */
    fun sendEmailCaptcha(context: Activity, config: SafetyVerifyActivity.VerifyConfig, callback: VerifyCallback) {
        emailCaptcha(context, config.ticket, config.email, config.entity.account.name.orEmpty(), callback)
    }

    /**
     * Both config types expose ticket, email, mobile and entity.account.name, so each overload
     * pair differs only in its parameter type and must be kept in step with its twin.
     */
    fun sendEmailCaptcha(context: Activity, config: ModifyVerifyActivity.VerifyConfig, callback: VerifyCallback) {
        emailCaptcha(context, config.ticket, config.email, config.entity.account.name.orEmpty(), callback)
    }

    fun sendMobileCaptcha(context: Activity, config: SafetyVerifyActivity.VerifyConfig, callback: VerifyCallback) {
        phoneCaptcha(context, config.ticket, config.mobile, config.entity.account.name.orEmpty(), callback)
    }

    fun sendMobileCaptcha(context: Activity, config: ModifyVerifyActivity.VerifyConfig, callback: VerifyCallback) {
        phoneCaptcha(context, config.ticket, config.mobile, config.entity.account.name.orEmpty(), callback)
    }

    /**
     * These overloads take only the ticket from the config; the contact is not needed to check a
     * captcha.
     */
    fun verifyEmailCaptcha(context: Activity, config: SafetyVerifyActivity.VerifyConfig, captcha: String, callback: VerifyCallback) {
        verifyEmailCaptcha(context, config.ticket, captcha, callback)
    }

    fun verifyEmailCaptcha(context: Activity, config: ModifyVerifyActivity.VerifyConfig, captcha: String, callback: VerifyCallback) {
        verifyEmailCaptcha(context, config.ticket, captcha, callback)
    }

    fun verifyMobileCaptcha(context: Activity, config: SafetyVerifyActivity.VerifyConfig, captcha: String, callback: VerifyCallback) {
        verifyMobileCaptcha(context, config.ticket, captcha, callback)
    }

    fun verifyMobileCaptcha(context: Activity, config: ModifyVerifyActivity.VerifyConfig, captcha: String, callback: VerifyCallback) {
        verifyMobileCaptcha(context, config.ticket, captcha, callback)
    }

    /**
     * Opens the other verification (the web page of SafetyVerifyManager) for the ticket, by
     * default the one of the verify screen that context shows. That screen then ends: RESULT_OK
     * once the page reports success, or RESULT_VERIFY_OTHER_INVALID (101 on both verify screens)
     * with the page's message under SafetyVerifyManager.MESSAGE_KEY when the ticket is no longer
     * valid.
     */
    fun otherVerify(context: Activity, ticket: String = verifyTicket(context)) {
        // setResult and finish act on context, so it must be the verify Activity itself; only the
        // two callback outcomes end it.
        SafetyVerifyManager.openVerifyOtherWeb(ticket, object : SafetyVerifyManager.VerifyOtherCallback {
            override fun onSuccess() {
                context.setResult(Activity.RESULT_OK)
                context.finish()
            }

            override fun onTicketInvalid(message: String) {
                context.setResult(
                    SafetyVerifyActivity.RESULT_VERIFY_OTHER_INVALID,
                    Intent().putExtra(SafetyVerifyManager.MESSAGE_KEY, message)
                )
                context.finish()
            }
        })
    }

    /**
     * The ticket in the config that the verify screen shown by context was opened with.
     */
    private fun verifyTicket(context: Activity): String {
        // Looks up the Serializable extra "entity" of the launching intent; a null intent or
        // extras, or a value of another type, falls to the else branch.
        return when (val config = context.intent?.extras?.getSerializable("entity")) {
            is SafetyVerifyActivity.VerifyConfig -> config.ticket
            is ModifyVerifyActivity.VerifyConfig -> config.ticket
            else -> ""
        }
    }

    fun modifyRealName(
        context: Activity,
        ticket: String,
        realName: String,
        identityCode: String,
        callback: ModifyRealNameCallback
    ) {
        // The name and identity code are each encrypted with the same embedded public key, so only
        // ciphertext goes into the request.
        val rsaName: String = RSAUtils.encryptByPublicKey(realName, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n")
        val rsaId: String = RSAUtils.encryptByPublicKey(identityCode, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n")
        val request = ModifyRealNameRequest(ticket, rsaName, rsaId, true)
        // Unlike the ticket and captcha calls, which use baseSdkLogin, this request goes to the
        // baseSdkGame domain.
        val observable = HttpUtils.create(
            ApiServer::class.java,
            MdkDomain.baseSdkGame
        ).modifyRealName(request)
        // Results go to ModifyRealNameCallback through modifyRealNameHandler rather than
        // ticketCommonHandler, because success carries response data.
        modifyRealNameHandler(context, observable, callback)
    }

    /**
     * Logs events 3 on entry, 4 on success and 5 on expiry or failure. The phone and user name
     * reach only ManMachineVerify, not the request map.
     */
    fun phoneCaptcha(context: Activity, ticket: String, phone: String, userName: String, callback: VerifyCallback) {
        MDKTracker.traceRealName(
            TRACE_TYPE, 3
        )
        val traceCallback: VerifyCallback = object : VerifyCallback {
            override fun onSuccess() {
                MDKTracker.traceRealName(
                    TRACE_TYPE, 4
                )
                callback.onSuccess()
            }

            override fun onTicketExpired() {
                MDKTracker.traceRealName(
                    TRACE_TYPE, 5
                )
                callback.onTicketExpired()
            }

            override fun onFailed() {
                MDKTracker.traceRealName(
                    TRACE_TYPE, 5
                )
                callback.onFailed()
            }
        }

        // Only passed is overridden, so nothing is sent and no callback fires unless the check
        // calls it. The header it supplies travels with the captcha request.
        ManMachineVerify.verify(context,
            "/shield/api/mobileCaptcha",
            ACTION_TYPE, null, phone, userName,
            object : ManMachineVerify.MMVerifyCallback() {
                override fun passed(header: String) {
                    val map = hashMapOf(
                        "action_type" to ACTION_TYPE,
                        "action_ticket" to ticket,
                        "mobile" to "",
                        "safe_mobile" to false
                    )

                    val observable = HttpUtils.create(
                        ApiServer::class.java,
                        MdkDomain.baseSdkLogin
                    ).sendCaptcha(
                        HttpCompleteUtils.completeNotSign(
                            map
                        ), header
                    )
                    ticketCommonHandler(context, observable, traceCallback)
                }
            })
    }

    /**
     * Mirrors phoneCaptcha with events 10, 11 and 12. Here email fills the email slot of the check
     * and null the phone slot, the reverse of the mobile case.
     */
    fun emailCaptcha(context: Activity, ticket: String, email: String, userName: String, callback: VerifyCallback) {
        MDKTracker.traceRealName(
            TRACE_TYPE, 10
        )
        val traceCallback: VerifyCallback = object : VerifyCallback {
            override fun onSuccess() {
                MDKTracker.traceRealName(
                    TRACE_TYPE, 11
                )
                callback.onSuccess()
            }

            override fun onTicketExpired() {
                MDKTracker.traceRealName(
                    TRACE_TYPE, 12
                )
                callback.onTicketExpired()
            }

            override fun onFailed() {
                MDKTracker.traceRealName(
                    TRACE_TYPE, 12
                )
                callback.onFailed()
            }
        }
        ManMachineVerify.verify(context,
            "/shield/api/emailCaptchaByActionTicket",
            ACTION_TYPE, email, null, userName,
            object : ManMachineVerify.MMVerifyCallback() {
                override fun passed(header: String) {
                    // The send request holds only the ticket and action type; the email address is
                    // not part of it.
                    val request = EmailCaptchaRequest(ticket, ACTION_TYPE)
                    val observable = HttpUtils.create(
                        ApiServer::class.java,
                        MdkDomain.baseSdkLogin
                    ).emailCaptchaByTicket(request, header)

                    ticketCommonHandler(context, observable, traceCallback)
                }
            })
    }

    /**
     * Shared by the captcha sends and checks, and internal so other classes in the module can
     * route ticket-bound replies the same way.
     */
    internal fun ticketCommonHandler(
        context: Activity,
        observable: Observable<BaseResponse<Any>>,
        callback: VerifyCallback
    ) {
        // Work runs on the io scheduler and results arrive on the main thread, so callbacks may
        // touch the UI. timeout sits before retry(3), so each attempt gets its own 20-second limit
        // and an error or timeout resubscribes up to three more times. A request can therefore be
        // sent four times, and the caller may wait about 80 seconds before ProgressSubscriber sees
        // the final error.
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .timeout(20, TimeUnit.SECONDS)
            .retry(3)
            .subscribe(object : ProgressSubscriber<BaseResponse<Any>>() {
                override fun call(t: BaseResponse<Any>?) {
                    verifyTicketResponse(context, t, callback)
                }
            })
    }

    /**
     * Same scheduling, timeout and retry pipeline as ticketCommonHandler, typed for the modify
     * reply.
     */
    private fun modifyRealNameHandler(
        context: Activity,
        observable: Observable<BaseResponse<ModifyRealNameEntity>>,
        callback: ModifyRealNameCallback
    ) {
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(Schedulers.io())
            .timeout(20, TimeUnit.SECONDS)
            .retry(3)
            .subscribe(object : ProgressSubscriber<BaseResponse<ModifyRealNameEntity>>() {
                override fun call(t: BaseResponse<ModifyRealNameEntity>?) {
                    // On a null reply none of the callback methods is called.
                    if (t == null) return
                    when {
                        t.isSuccess -> {
                            callback.onSuccess(t.data)
                        }
                        // -276 means the action ticket has expired
                        t.retCode == -276 -> callback.onTicketExpired()
                        else -> {
                            // The server's toast text is shown on the main thread before onFailed,
                            // since observeOn moved delivery there.
                            ToastUtils.show(t.toast)
                            callback.onFailed()
                        }
                    }
                }
            })
    }

    /**
     * isSuccess is checked first. For example, an unsuccessful reply with retCode -276 calls
     * onTicketExpired without a toast, while an unsuccessful reply with code -1 shows t.toast and
     * then calls onFailed. A null reply calls nothing.
     */
    internal fun verifyTicketResponse(context: Activity, t: BaseResponse<Any>?, callback: VerifyCallback) {
        if (t == null) {
            return
        }
        when {
            t.isSuccess -> {
                callback.onSuccess()
            }
            t.retCode == -276 -> callback.onTicketExpired()
            else -> {
                ToastUtils.show(t.toast)
                callback.onFailed()
            }
        }
    }

    /**
     * For each non-null reply, exactly one of these three methods is called, on the main thread.
     */
    interface VerifyCallback {
        fun onSuccess()
        fun onTicketExpired()
        fun onFailed()
    }

    /**
     * Has the same three outcomes as VerifyCallback, with onSuccess given the reply's data.
     */
    interface ModifyRealNameCallback {
        /**
         * entity is the response data, null when the server sent none.
         */
        fun onSuccess(entity: ModifyRealNameEntity?)
        fun onTicketExpired()
        fun onFailed()
    }
}
