/*
 * Builds the request parameters for the safe-phone binding flow and turns each request into an
 * Observable through HttpUtils.compose over an ApiServer client. Each parameter map passes through
 * completeNotSign first. Ticket creation and captcha sending go to the baseSdkLogin domain, while
 * the final binding goes to baseSdkGame.
 */
package com.landaRen.sdk.platform.module.bind

import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.support.http.HttpUtils

class BindSafePhoneModel : ApiContract.CreateTicket, ApiContract.BindMobile, ApiContract.SendCaptchaWithManMachineVerify {
    /**
     * verifyHeader comes from the human verification step and is sent beside the parameters, not
     * inside the map.
     */
    override fun sendCaptcha(actionType: String?, ticket: String?, mobile: String?, safeMobile: Boolean, verifyHeader: String?): Observable<Any> {
        val params = hashMapOf<String, Any?>(Pair("action_type", actionType), Pair("action_ticket", ticket), Pair("mobile", mobile), Pair("safe_mobile", safeMobile))
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin).sendCaptcha(HttpCompleteUtils.completeNotSign(params), verifyHeader))
    }

    override fun createTicket(uuid: String?, token: String?): Observable<TicketEntity> {
        // The action type is fixed to bind_mobile, the same value the presenter later passes as
        // actionType when it sends the captcha.
        val params = hashMapOf<String, Any?>(Pair("action_type", "bind_mobile"), Pair("account_id", uuid), Pair("game_token", token))

        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin).createTicket(HttpCompleteUtils.completeNotSign(params)))
    }

    override fun bindMobile(captcha: String?, mobile: String?, ticket: String?, uid: String?): Observable<Any> {
        // The area code is fixed, so only the mobile number itself comes from the caller.
        val params = hashMapOf<String, Any?>(Pair("area_code", "+86"), Pair("captcha", captcha), Pair("mobile", mobile), Pair("ticket", ticket), Pair("uid", uid))
        return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkGame).bindMobile(HttpCompleteUtils.completeNotSign(params)))
    }

}
