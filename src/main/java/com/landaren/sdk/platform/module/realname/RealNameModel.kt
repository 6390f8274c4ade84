/*
 * Builds the two requests of a real-name bind as observables without subscribing to them.
 * createTicket asks the login domain for a bind_realname ticket. bindIdentityCard sends that
 * ticket to the game domain, with the name and ID number each encrypted with the same public key.
 * The caller must subscribe in that order and pass the returned ticket on. Field names and domains
 * match NewRealNamePresenter's private versions of these calls.
 */
package com.landaRen.sdk.platform.module.realname

import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.BindRealNameEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.RSAUtils

class RealNameModel : ApiContract.RealName {

    /**
     * uuid and token are non-null here, unlike in the presenter's version; they fill account_id
     * and game_token.
     */
    override fun createTicket(uuid: String, token: String): Observable<TicketEntity> {
        val args = HashMap<String, String?>()
        args["action_type"] = "bind_realname"
        args["account_id"] = uuid
        args["game_token"] = token
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkLogin
            ).createTicket(
                HttpCompleteUtils.completeNotSign(args)
            )
        )
    }

    override fun bindIdentityCard(
        ticket: String,
        name: String,
        card: String
    ): Observable<BindRealNameEntity> {
        // Encryption happens when this method is called, before any subscription, so the plain
        // name and number never enter the args map.
        val base64RealName = RSAUtils.encryptByPublicKey(
            name,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
        )
        val base64IdCard = RSAUtils.encryptByPublicKey(
            card,
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
        )
        val args = HashMap<String, Any?>()
        args["ticket"] = ticket
        args["realname"] = base64RealName
        args["identity"] = base64IdCard
        // is_crypto goes out as true with the encrypted fields, and
        // HttpCompleteUtils.completeNotSign then prepares the map for the request.
        args["is_crypto"] = true
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkGame
            ).bindRealName(HttpCompleteUtils.completeNotSign(args))
        )
    }


}
