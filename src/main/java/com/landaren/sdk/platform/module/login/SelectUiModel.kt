/*
 * Supplies the network calls for the account-select flow. Guest login and token verification go
 * through HttpUtils against ApiServer on the MdkDomain.baseSdkLogin host, while the TapTap check
 * is handed to TapTapManager. Each method returns an Rx Observable. The !! after HttpUtils.compose
 * makes a null result throw a NullPointerException instead of returning null.
 */
package com.landaRen.sdk.platform.module.login

import okhttp3.MediaType
import okhttp3.RequestBody
import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.third.TapTapManager
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.GsonUtils

class SelectUiModel : ApiContract.AutoLogin, ApiContract.GuestLogin, ApiContract.TapTapVerify {
    override fun guestLogin(body: RequestBody?): Observable<GuestLoginEntity> {
        return HttpUtils.compose(
                HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                        .guestLogin(body)
        )!!
    }

    override fun verifyToken(uid: String?, token: String?): Observable<PhoneLoginEntity> {
        // A LinkedHashMap keeps insertion order, so the JSON body lists uid before token. Both
        // values are passed through as given, even when null.
        val map: MutableMap<String, String?> = LinkedHashMap()
        map["uid"] = uid
        map["token"] = token
        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .autoLogin(
                    RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"),
                        GsonUtils.toString(map)
                    )
                )
        )!!
    }

    override fun taptapVerify(macKey: String, kid: String): Observable<PhoneLoginEntity> {
        // No request is built here; the Observable comes from TapTapManager, with false passed as
        // its third argument.
        return TapTapManager.instance.compileTaptapModel(macKey, kid, false)
    }
}
