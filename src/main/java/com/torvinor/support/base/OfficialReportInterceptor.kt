/*
 * Extends the failure check to answers that arrive with HTTP success but carry an error code in
 * their JSON envelope.
 */
package com.torvinor.support.base

import okhttp3.Response
import org.json.JSONObject

/**
 * For the SDK's own services, whose answers come in the envelope
 * {"retcode": 0, "message": "OK", "data": {...}}: besides what [ReportInterceptor] reports, an
 * answer with a non-zero retcode is reported too.
 */
open class OfficialReportInterceptor : ReportInterceptor() {

    override fun failureOf(response: Response): MutableMap<String, Any>? {
        // An HTTP failure is reported in the base class's form, and the body is not read.
        super.failureOf(response)?.let { return it }
        val envelope = try {
            // peekBody leaves the body for the caller to read.
            JSONObject(response.peekBody(MAX_BODY).string())
        } catch (e: Exception) {
            // A body that is not a JSON object counts as no failure. So does one longer than
            // MAX_BODY, since its cut text cannot be parsed.
            return null
        }
        // A JSON answer without retcode is outside the envelope and is not reported.
        if (!envelope.has("retcode")) return null
        val retcode = envelope.optInt("retcode")
        if (retcode == 0) return null
        return mutableMapOf("retcode" to retcode, "message" to envelope.optString("message"))
    }

    companion object {
        private const val MAX_BODY = 64L * 1024
    }
}
