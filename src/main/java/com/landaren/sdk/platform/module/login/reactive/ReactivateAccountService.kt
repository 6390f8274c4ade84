/*
 * Sends the reactivate-account request to the login base domain through ApiServer, passing the
 * action ticket in an unsigned parameter map, and returns the Observable of the login result after
 * HttpUtils.compose wraps it.
 */
package com.landaRen.sdk.platform.module.login.reactive

import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.http.HttpUtils

object ReactivateAccountService {
    fun reactivateAccount(actionTicket: String?): Observable<PhoneLoginEntity> {
        // A null ticket is still put into the map under action_ticket as-is.
        val params = hashMapOf("action_ticket" to actionTicket)

        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkLogin
            ).reactivateAccount(
                "zh-cn",
                HttpCompleteUtils.completeNotSign(params)
            )
        )
    }
}
