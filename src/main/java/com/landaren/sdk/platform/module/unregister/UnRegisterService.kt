/*
 * Builds the guest-delete call as an ApiServer proxy against the baseSdkLogin domain, wrapped by
 * HttpUtils.compose into the Observable that UnRegisterManager subscribes to.
 */
package com.landaRen.sdk.platform.module.unregister

import okhttp3.RequestBody
import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.support.http.HttpUtils

object UnRegisterService {
    fun guestDelete(body: RequestBody): Observable<Any>{
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin).guestDelete(body)
        )
    }
}
