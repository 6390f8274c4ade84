/*
 * Builds the network requests used in TapTap binding: a ticket request, the bind request and an
 * account login. Each method fills a parameter map, completes it through HttpCompleteUtils, signed
 * for the bind and unsigned for the other two, and wraps the ApiServer call on baseSdkLogin with
 * HttpUtils.compose. createTicket asks for a ticket with action type bind_third, and
 * thirdPartyBind sends its ticket argument as action_ticket.
 */
package com.landaRen.sdk.platform.module.bind

import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.Base64Utils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.RSAUtils

class TaptapBindAccountModel : ApiContract.ThirdPartyBind, ApiContract.AccountLogin,
    ApiContract.CreateTicket {
    override fun createTicket(uuid: String?, token: String?): Observable<TicketEntity> {
        // uuid and token may be null; they are put into the map as given.
        val params = hashMapOf(
            "action_type" to "bind_third",
            "account_id" to uuid,
            "game_token" to token
        )
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkLogin
            ).createTicket(HttpCompleteUtils.completeNotSign(params))
        )
    }

    override fun thirdPartyBind(
        ticket: String?,
        macKey: String?,
        kid: String?
    ): Observable<Any> {
        // The TapTap keys and the game's client id are combined into one JSON object, which is
        // then Base64-encoded into the access_token field.
        val accessToken: HashMap<String, Any?> = HashMap()

        accessToken["mac_key"] = macKey
        accessToken["kid"] = kid
        accessToken["client_id"] = MDKConfig.getInstance().gameConfig.taptapClientId

        val params: HashMap<String, Any?> = HashMap()
        params["action_ticket"] = ticket
        params["thirdparty"] = "tp"
        // The JSON string is turned into bytes with Kotlin's default UTF-8 before encoding.
        params["access_token"] = Base64Utils.encode(GsonUtils.toString(accessToken).toByteArray())

        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkLogin
            ).taptapBind(HttpCompleteUtils.completeSign(params))
        )
    }

    override fun login(
        username: String,
        password: String,
        headers: String?
    ): Observable<PhoneLoginEntity> {
        // 密码需进行RSA加密
        val encryptedPassword =
            RSAUtils.encryptByPublicKey(password, "MIGfMA0GCStBWKu8MLZQKOFRD4ITWWESqFIOxUYRmphvRVPR6ZTxe/zamQM+FQs2rT9AsfQIoowd4WNX9uWzRVrAzctxGlvfGXXMcZJ6J2pqRKA3nOF3bBra8kRrB0gm\n8XaMZlvjko63nFVnjj3PkcZJQomWBUCG74ZjMwVWI9Bs/bjtSrawfLJSnGKmBm+B\nMqGj51cImSZbrb+aJUXICIRZ\n")
        // is_crypto is sent as true alongside the encrypted value, and the plain password itself
        // never goes into params.
        val params: MutableMap<String, Any> = HashMap()
        params["account"] = username
        params["password"] = encryptedPassword
        params["is_crypto"] = true
        // The optional headers string goes to ApiServer.login separately from the parameter map.
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkLogin
            ).login(HttpCompleteUtils.completeNotSign(params), headers)
        )
    }

}
