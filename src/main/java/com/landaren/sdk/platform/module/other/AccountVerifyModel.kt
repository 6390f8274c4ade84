/*
 * Builds request bodies for the device-grant endpoints on the baseSdkGame host and returns them as
 * Observables wrapped by HttpUtils.compose. Each body passes through
 * HttpCompleteUtils.completeNotSign first, while the optional verifyHeader from human-machine
 * verification travels as a separate argument. Both preGrant overloads request a code ticket,
 * identifying the account either by uid and game token or by an action ticket. grant then
 * exchanges that ticket plus the user's code for a GrantEntity.
 */
package com.landaRen.sdk.platform.module.other

import rx.Observable
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.info.SDKInfo
import com.torvinor.support.base.utils.DeviceUtils
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.GrantEntity
import com.landaRen.sdk.platform.entity.PreGrantEntity
import com.landaRen.support.http.HttpUtils

class AccountVerifyModel : ApiContract.GrantWithManMachineVerify {
    override fun preGrant(
        deviceId: String,
        way: String,
        token: String,
        uid: String,
        verifyHeader: String?
    ): Observable<PreGrantEntity> {
        // Device id, name, model and client type are nested under the single device key, beside
        // the account uid, game token and way.
        val data = hashMapOf(
            "device" to hashMapOf(
                "device_id" to deviceId,
                "device_name" to DeviceUtils.getUserName(ComboApplication.getContext()),
                "device_model" to DeviceUtils.getDeviceModel(),
                "client" to SDKInfo.getClientType()
            ),
            "account_uid" to uid,
            "game_token" to token,
            "way" to way

        )
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkGame).preGrant(
                HttpCompleteUtils.completeNotSign(
                    data
                ), verifyHeader
            )
        )
    }

    override fun preGrant(
        deviceId: String,
        way: String,
        actionTiket: String,
        verifyHeader: String?
    ): Observable<PreGrantEntity> {
        // The presenter passes an account's device grant ticket here as action_ticket, so no uid
        // or token is sent.
        val data = hashMapOf(
            "action_ticket" to actionTiket,
            "device" to hashMapOf(
                "client" to SDKInfo.getClientType(),
                "device_id" to MDKConfig.getInstance().gameConfig.deviceId,
                "device_model" to DeviceUtils.getDeviceModel(),
                "device_name" to DeviceUtils.getUserName(ComboApplication.getContext())
            ),
            "way" to way
        )
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkGame)
                .preGrantByTicket(HttpCompleteUtils.completeNotSign(data), verifyHeader)
        )
    }


    override fun grant(ticket: String, code: String): Observable<GrantEntity> {
        // ticket is the value a preGrant call returned and code is what the user typed; no device
        // data goes with it.
        val data = hashMapOf(
            "ticket" to ticket,
            "code" to code
        )
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkGame)
                .grant(HttpCompleteUtils.completeNotSign(data))
        )
    }
}
