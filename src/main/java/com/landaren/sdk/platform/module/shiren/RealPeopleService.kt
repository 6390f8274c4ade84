/*
 * Wraps the network calls of the real-person check. requestTicket posts the account id, game token
 * and action type to the login domain and hands the returned ticket to a callback.
 * requestRealPerson and confirmRealPerson then send that ticket to the game domain, tagged with
 * SDKInfo.gameBiz(), and return Observables for the caller to subscribe to.
 */
package com.landaRen.sdk.platform.module.shiren

import android.app.Activity
import android.text.TextUtils
import rx.Observable
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.ConfirmRealPersonRequest
import com.landaRen.sdk.platform.entity.RealPersonEntity
import com.landaRen.sdk.platform.entity.RealPersonRequest
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.support.http.HttpUtils

object RealPeopleService {
    fun requestTicket(
        context: Activity,
        uid: String,
        token: String,
        actionType: String, action: (String) -> Unit
    ) {
        // The map is passed through HttpCompleteUtils.completeNotSign, and the result becomes the
        // createTicket body.
        val param: MutableMap<String, String> = HashMap()
        param["action_type"] = actionType
        param["account_id"] = uid
        param["game_token"] = token
        HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .createTicket(HttpCompleteUtils.completeNotSign(param))
        )
            .subscribe(object : ProgressSubscriber<TicketEntity?>() {
                override fun call(t: TicketEntity?) {
                    // The callback runs only for a non-null, successful entity. On any other reply
                    // action is never called, so the caller gets no signal at all.
                    if (t != null && t.isSuccess) {
                        action(t.ticket)
                    }
                }
            })

    }

    fun requestRealPerson(ticket: String, opt: String): Observable<RealPersonEntity> {
        val gameBiz = SDKInfo.gameBiz()
        val requestBody = RealPersonRequest(ticket)
       // Any opt other than FaceVerifyActivity.VERIFY_REALPEOPLE_OPT takes the bind endpoint. Both
       // branches go to the same domain with the same gameBiz and body.
       return if (TextUtils.equals(FaceVerifyActivity.VERIFY_REALPEOPLE_OPT, opt)) {
            HttpUtils.compose(
                HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkGame)
                    .verifyRealPerson(gameBiz, requestBody)
            )
        } else {
            HttpUtils.compose(
                HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkGame)
                    .bindRealPerson(gameBiz, requestBody)
            )
        }
    }

    fun confirmRealPerson(ticket: String, actionType: String?): Observable<Any?> {
        val gameBiz = SDKInfo.gameBiz()
        // A null actionType becomes "bind_realperson", so callers that pass no action are
        // confirmed as a bind.
        val requestBody = ConfirmRealPersonRequest(ticket, actionType?:"bind_realperson")
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkGame)
                .confirmRealPerson(gameBiz, requestBody)
        )
    }
}
