/*
 * Builds the two network requests behind email binding: one asks the login server for a
 * verification challenge, and the other checks an account against a device. Both send an unsigned
 * parameter map through the shared HTTP helper and return an Observable for the caller to
 * subscribe to.
 */
package com.landaRen.sdk.platform.module.bind

import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.CheckAccountEntity
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.support.http.HttpUtils

class BindEmailModel :
    ApiContract.BindEmail, ApiContract.CreateMMT {
    override fun createMMT(sceneType: String): Observable<CreateMMTEntity> {
        // The request parameters are fixed values plus the current time in milliseconds.
        val paramMap = hashMapOf(
            "scene_type" to 2,
            "now" to System.currentTimeMillis(),
            "mmt_type" to 1
        )
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin).createMMT(HttpCompleteUtils.completeNotSign(paramMap))
        )
    }

    override fun checkAccount(
        loginAccount: String,
        device: String,
        entity: MMTEntity
    ): Observable<CheckAccountEntity> {
        val paramMap = HashMap<String, Any>()
        paramMap["account"] = loginAccount
        paramMap["device"] = device
        // The verification result is sent only when it holds data, so a first check made before
        // any challenge carries just the account and the device.
        if (!entity.isEmpty()) {
            paramMap["mmt"] = entity
        }
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .checkAccount(HttpCompleteUtils.completeNotSign(paramMap))
        )
    }
}
