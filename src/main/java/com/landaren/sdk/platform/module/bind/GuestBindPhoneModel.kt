/*
 * Supplies the network calls for guest phone binding and phone login. It builds an ApiServer
 * client for MdkDomain.baseSdkLogin on each call and wraps the result with HttpUtils.compose. bind
 * sends the caller's body unchanged. phoneLogin and sendCapcha serialize a parameter map to a JSON
 * body with the area fixed to "+86".
 */
package com.landaRen.sdk.platform.module.bind

import okhttp3.MediaType
import okhttp3.RequestBody
import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.GsonUtils
import java.util.HashMap

class GuestBindPhoneModel : ApiContract.PhoneBinding,
    ApiContract.BasePhoneLoginWithManMachineVerify {
    /**
     * The body is built by the caller; this model adds no fields to it.
     */
    override fun bind(body: RequestBody): Observable<Any> {
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .guestBind(body)
        )
    }

    override fun phoneLogin(
        mobile: String,
        captcha: String,
        action: String
    ): Observable<PhoneLoginEntity> {
        // Serialized with Gson as JSON, e.g. mobile, captcha, action and area "+86" as four string
        // fields.
        val param = HashMap<String, String>()
        param["mobile"] = mobile
        param["captcha"] = captcha
        param["action"] = action
        param["area"] = "+86"
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java, MdkDomain.baseSdkLogin
            ).phoneLogin(
                RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    GsonUtils.toString(param)
                )
            )
        )
    }

    /**
     * verifyHeader is passed separately from the JSON body and may be null; only the mobile number
     * and area are in the body.
     */
    override fun sendCapcha(phoneNum: String, verifyHeader: String?): Observable<LoginOrRegistCaptchaResp> {
        val param = HashMap<String, String>()
        param["mobile"] = phoneNum
        param["area"] = "+86"
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkLogin
            ).sendLoginCaptcha(
                RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    GsonUtils.toString(param)
                ), verifyHeader
            )
        )
    }

}
