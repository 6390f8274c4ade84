/*
 * Builds Rx observables for email verification against MdkDomain.baseSdkLogin: sending an email
 * code, checking that code, and creating a ticket. Each one creates an ApiServer client and wraps
 * the call with HttpUtils.compose.
 */
package com.landaRen.sdk.platform.module.bind

import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.EmailCaptchaRequest
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.entity.VerifyEmailCaptchaRequest
import com.landaRen.support.http.HttpUtils

class VerifyEmailModel : ApiContract.VerifyEmail, ApiContract.SendCaptchaWithManMachineVerify, ApiContract.CreateTicket {
  /**
   * Only ticket and actionType go into the request body, and verifyHeader is sent as a separate
   * argument; mobile and safeMobile are not used.
   */
  override fun sendCaptcha(actionType: String, ticket: String, mobile: String?, safeMobile: Boolean, verifyHeader: String): Observable<Any> {
    val captchaByTicket = EmailCaptchaRequest(ticket, actionType)
    return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin).emailCaptchaByTicket(captchaByTicket, verifyHeader))
  }

  override fun verifyEmail(actionType: String, ticket: String, captcha: String): Observable<Any> {
    // The ticket, action and entered code are bundled into one request body.
    val verifyRequest = VerifyEmailCaptchaRequest(ticket, actionType, captcha)
    return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin).verifyEmailCaptcha(verifyRequest))
  }

  override fun createTicket(uuid: String?, token: String?): Observable<TicketEntity> {
    // action_type is always bind_mobile whatever the caller, and a null uuid or token stays a null
    // value in the map that is passed through HttpCompleteUtils.completeNotSign before sending.
    val params: HashMap<String, String?> = hashMapOf(
      "action_type" to "bind_mobile", //绑定手机
      "account_id" to uuid,
      "game_token" to token
    )
    return HttpUtils.compose(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
      .createTicket(HttpCompleteUtils.completeNotSign(params)))
  }

}
