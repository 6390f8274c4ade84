/*
 * Delegates verification of the mac_key and kid pair to TapTapManager.compileTaptapModel, passing
 * false as its third argument.
 */
package com.landaRen.sdk.platform.module.bind

import rx.Observable
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.third.TapTapManager
import com.landaRen.sdk.platform.entity.PhoneLoginEntity

class BindTaptapModel : ApiContract.TapTapVerify {
    override fun taptapVerify(macKey: String, kid: String): Observable<PhoneLoginEntity> {
        return TapTapManager.instance.compileTaptapModel(macKey, kid, false)
    }
}
