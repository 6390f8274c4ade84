/*
 * Builds the request observables for the TapTap binding flow: phone login, SMS captcha, ticket
 * creation, third-party bind and password login. Each request is created against the baseSdkLogin
 * domain and wrapped with HttpUtils.compose. The phone login and captcha requests post JSON bodies
 * built from string maps. Ticket creation and password login go through
 * HttpCompleteUtils.completeNotSign, and only the bind request goes through completeSign. The
 * ticket returned by createTicket is the value thirdPartyBind expects as action_ticket.
 */
package com.landaRen.sdk.platform.module.bind

import okhttp3.MediaType
import okhttp3.RequestBody
import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.Base64Utils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.RSAUtils

import java.util.HashMap

/**
 * 提供了
 * 1. 请求验证码
 * 2. 进行账号请求
 * 3. 创建 Ticket
 * 4. 以 Ticket 完成三方账号绑定
 */
class TaptapBindPhoneModel : ApiContract.ThirdPartyBind, ApiContract.AccountLogin, ApiContract.CreateTicket, ApiContract.BasePhoneLoginWithManMachineVerify {
    /**
     * 手机号登录
     */
    override fun phoneLogin(
        mobile: String,
        captcha: String,
        action: String
    ): Observable<PhoneLoginEntity> {
        // The area is a fixed value, so every phone login is sent with the same area, and action
        // is passed through unchanged.
        val params = HashMap<String, String?>()
        params["mobile"] = mobile
        params["captcha"] = captcha
        params["action"] = action
        params["area"] = "+86"
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkLogin
            )
                .phoneLogin(
                    RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"),
                        GsonUtils.toString(params)
                    )
                )
        )
    }

    /**
     * 发送短信验证码
     */
    override fun sendCapcha(
        phoneNum: String,
        verifyHeader: String?
    ): Observable<LoginOrRegistCaptchaResp> {
        // verifyHeader is forwarded to the API as its own argument, not inside the JSON body, and
        // may be null.
        val params = HashMap<String, String?>()
        params["mobile"] = phoneNum
        params["area"] = "+86"
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkLogin
            )
                .sendLoginCaptcha(
                    RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"),
                        GsonUtils.toString(params)
                    ), verifyHeader
                )
        )
    }

    /**
     * 创建 ticket, 绑定需要使用
     */
    override fun createTicket(uuid: String?, token: String?): Observable<TicketEntity> {
        // action_type is always bind_third; a null uuid or token is still put into the map, as a
        // null value under its key.
        val map: MutableMap<String, Any?> = hashMapOf("action_type" to "bind_third", "account_id" to uuid, "game_token" to token)
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .createTicket(HttpCompleteUtils.completeNotSign(map))
        )
    }

    /**
     * 绑定三方账号
     */
    override fun thirdPartyBind(ticket: String?, macKey: String?, kid: String?): Observable<Any?> {
        // mac_key, kid and client_id are serialized to JSON, converted to UTF-8 bytes and
        // Base64-encoded, so the server gets them as one access_token string rather than separate
        // fields.
        val accessToken = HashMap<String, String?>()
        accessToken["mac_key"] = macKey
        accessToken["kid"] = kid
        accessToken["client_id"] = MDKConfig.getInstance().gameConfig.taptapClientId
        val params = HashMap<String, Any?>()
        params["action_ticket"] = ticket
        // thirdparty is always tp for this request.
        params["thirdparty"] = "tp"
        params["access_token"] =
            Base64Utils.encode(GsonUtils.toString(accessToken).toByteArray())
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkLogin
            )
                .taptapBind(HttpCompleteUtils.completeSign(params))
        )
    }

    /**
     * 账号登录
     * @param username 用户名
     * @param password 密码
     */
    override fun login(
        username: String,
        password: String,
        headers: String?
    ): Observable<PhoneLoginEntity> {
        val RSA_PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n" +
                    "9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\n" +
                    "CgGs52bFoYMtyi+xEQIDAQAB\n"
        // The password is RSA-encrypted with the embedded public key and is_crypto marks it as
        // encrypted. The username is sent unchanged, and headers is passed through even when null.
        val encryPassword = RSAUtils.encryptByPublicKey(password, RSA_PUBLIC_KEY)
        val map = HashMap<String, Any?>()
        map["account"] = username
        map["password"] = encryPassword
        map["is_crypto"] = true
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkLogin
            )
                .login(
                    HttpCompleteUtils.completeNotSign(map),
                    headers
                )
        )
    }
}
