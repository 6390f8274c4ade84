/*
 * One helper that sends a map as a JSON POST through OkhttpHelper, tagged with the mdk header, for
 * requests that have no Retrofit service method.
 */
package com.landaRen.sdk.platform.common.utils

import com.landaRen.support.http.Callback
import com.landaRen.support.http.OkhttpHelper

/**
 * Plain requests to the account server outside the Retrofit services.
 */
object HttpUtils {
    /**
     * POSTs params to url as a JSON object, marked as an SDK request (the "mdk" header) so that
     * the interceptor InitManager installs adds the device and game headers. The reply goes to
     * callback; a SimpleCallback reads the reply envelope.
     */
    fun post(url: String, params: Map<String, Any?>, callback: Callback) {
        OkhttpHelper.post(url, params, mapOf("mdk" to "true"), callback, false)
    }
}
