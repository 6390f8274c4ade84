/*
 * Sends the requests for the email account flows: registration, captcha challenge creation, email
 * binding, password login, email captcha sending and account checks. Most methods fill a fresh
 * parameter map, pass it through HttpCompleteUtils.completeNotSign, call the matching ApiServer
 * endpoint built by HttpUtils.create on MdkDomain.baseSdkLogin, and wrap the result with
 * HttpUtils.compose. No state is kept between calls.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import okhttp3.RequestBody
import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.CheckAccountEntity
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.RSAUtils
import com.landaRen.support.utils.StringUtils

class BindEmailSinglePwdModel : ApiContract.AccountLogin, ApiContract.PhoneBinding,
    ApiContract.CreateMMT, ApiContract.EmailRegister, ApiContract.EmailCaptcha, ApiContract.BindEmail {
    override fun register(
        email: String?,
        password: String?,
        mmtKey: String?,
        geetestChallenge: String?,
        geetestValidate: String?,
        geetestSeccode: String?,
        emailCaptcha: String?
    ): Observable<PhoneLoginEntity> {
        val params = hashMapOf<String, Any?>()
        params["email"] = email
        params["password"] = password
        params["is_crypto"] = true
        // Joins the platform tag and the configured version, so version "1.2.0" gives
        // "Android_1.2.0".
        params["regist_url"] = "Android_" + MDKConfig.getInstance().version
        // The four challenge fields are added together or not at all, decided by a single
        // StringUtils.isEmpty call over all four, so the request never carries only some of them.
        if (!StringUtils.isEmpty(mmtKey, geetestChallenge, geetestValidate, geetestSeccode)) {
            params["mmt_key"] = mmtKey
            params["geetest_challenge"] = geetestChallenge
            params["geetest_validate"] = geetestValidate
            params["geetest_seccode"] = geetestSeccode
        }
        // TextUtils.isEmpty is true for both null and "", so captcha is sent only when it has
        // text.
        if (!TextUtils.isEmpty(emailCaptcha)) {
            params["captcha"] = emailCaptcha
        }
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .registerEmail(HttpCompleteUtils.completeNotSign(params))
        )
    }

    override fun createMMT(sceneType: String?): Observable<CreateMMTEntity> {
        // The map holds fixed scene and type codes plus the current time in milliseconds, so each
        // request carries a different "now".
        val params = hashMapOf<String, Any>(
            "scene_type" to 2,
            "now" to System.currentTimeMillis(),
            "mmt_type" to 1,
        )
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .createMMT(HttpCompleteUtils.completeNotSign(params))
        )
    }

    ///绑定邮箱
    override fun bind(body: RequestBody?): Observable<Any> {
        // The body goes to guestBind unchanged, without passing through completeNotSign as the
        // map-based requests do.
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .guestBind(body)
        )
    }

    override fun login(
        username: String?,
        password: String?,
        headers: String?,
    ): Observable<PhoneLoginEntity> {
        // username!! throws NullPointerException on a null username before any request is built.
        // The password is RSA-encrypted with the embedded public key, and is_crypto is sent as
        // true with it.
        val params = hashMapOf(
            "account" to username!!,
            "password" to
                    RSAUtils.encryptByPublicKey(
                        password, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vk" +
                                "tJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm" +
                                "5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXF" +
                                "lAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
                    ),
            "is_crypto" to true
        )
        // headers is passed to the login endpoint unchanged.
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .login(HttpCompleteUtils.completeNotSign(params), headers)
        )
    }

    override fun sendEmailCaptcha(
        actionType: String,
        email: String,
        entity: MMTEntity?
    ): Observable<Any> {
        // The map starts with String values and is cast to MutableMap<String, Any?>, so an
        // MMTEntity can be stored under the same map.
        val params = hashMapOf(
            "action_type" to actionType,
            "email" to email
        ) as MutableMap<String, Any?>

        // mmt is added whenever entity is non-null, even if it holds no data.
        entity?.let {
            params["mmt"] = it
        }
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .emailCaptcha(HttpCompleteUtils.completeNotSign(params))
        )
    }

    override fun checkAccount(
        loginAccount: String,
        device: String,
        entity: MMTEntity?
    ): Observable<CheckAccountEntity> {
        val params = hashMapOf<String, Any>()
        params["account"] = loginAccount
        params["device"] = device
        // Unlike sendEmailCaptcha, mmt is added only when entity is non-null and its isEmpty()
        // returns false.
        entity?.let {
            if (!entity.isEmpty()){
                params["mmt"] = entity
            }
        }
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .checkAccount(HttpCompleteUtils.completeNotSign(params))
        )
    }
}
