/*
 * Builds the request bodies for the email registration, email code and challenge creation calls,
 * and sends them to the SDK login domain through ApiServer. Each method fills a map, passes it
 * through HttpCompleteUtils.completeNotSign and wraps the Retrofit call with HttpUtils.compose,
 * returning the resulting Rx Observable.
 */
package com.landaRen.sdk.platform.module.register

import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.http.HttpUtils

class EmailSendModel : ApiContract.EmailCaptcha, ApiContract.EmailRegister,
    ApiContract.CreateMMT {
    override fun register(
        email: String?,
        password: String?,
        mmtKey: String?,
        geetestChallenge: String?,
        geetestValidate: String?,
        geetestSeccode: String?,
        emailCaptcha: String?
    ): Observable<PhoneLoginEntity> {
        // The map accepts null values, so a null email, password or captcha is still put in under
        // its key. regist_url joins a prefix to the SDK version, so version 3.2.0 gives
        // Android_3.2.0.
        val map = HashMap<String, Any?>()
        map.put("email", email)
        map.put("password", password)
        map.put("is_crypto", true)
        map.put("regist_url", "Android_${MDKConfig.getInstance().version}")
        map.put("captcha", emailCaptcha)
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java, MdkDomain.baseSdkLogin
            )
                .registerEmail(
                    HttpCompleteUtils.completeNotSign(
                        map
                    )
                )
        )
    }

    override fun sendEmailCaptcha(
        actionType: String,
        email: String,
        entity: MMTEntity?
    ): Observable<Any> {
        val map = hashMapOf<String, Any>(
            Pair("action_type", actionType),
            Pair("email", email)
        )
        // The mmt entry is added only when challenge data is given; with null the body carries
        // just action_type and email.
        entity?.let {
            map.put("mmt", entity)
        }
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkLogin
            ).emailCaptcha(HttpCompleteUtils.completeNotSign(map))
        )
    }

    override fun createMMT(sceneType: String?): Observable<CreateMMTEntity> {
        // scene_type and mmt_type are fixed, and now is the current time in milliseconds, so each
        // request body differs only by that value.
        val map = hashMapOf<String, Any>(
            Pair("scene_type", 2),
            Pair("now", System.currentTimeMillis()),
            Pair("mmt_type", 1)
        )
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkLogin
            )
                .createMMT(
                    HttpCompleteUtils.completeNotSign(
                        map
                    )
                )
        )
    }
}
