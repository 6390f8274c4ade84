/*
 * Uploads event reports without waiting: report merges the device facts with the caller's fields
 * and posts them as JSON through one shared OkHttp client. The caller never learns the outcome.
 * ReportInterceptor calls it for each failed request.
 */
package com.torvinor.support.base

import android.util.Log
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Sends event reports (errors, unexpected states) to the log service, one JSON object each, in
 * the background. A report that cannot be sent is only logged.
 */
class KibanaDataReport private constructor() {

    private val client = OkHttpClient()

    /** Sends [data] together with the device facts of [BaseDataReport]. */
    fun report(data: Map<String, Any?>) {
        // Device facts go in first and the caller's fields are put over them, so a caller key such
        // as "os" replaces the device value.
        val body = LinkedHashMap<String, Any?>(BaseDataReport.instance.getBaseData(null))
        body.putAll(data)
        val request = Request.Builder()
            .url(url())
            .post(RequestBody.create(JSON, Gson().toJson(body)))
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.w(TAG, "report not sent: $e")
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response, which frees the connection, since the body is never
                // read.
                response.use {
                    if (!it.isSuccessful) Log.w(TAG, "report refused: HTTP ${it.code()}")
                }
            }
        })
    }

    /**
     * Built for each report, so a change of env or of the host setting applies to the next report.
     */
    private fun url(): String =
        H.host("https://log-upload.example/", "https://log-upload-test.example/") + "sdk/dataUpload"

    companion object {
        private const val TAG = "KibanaDataReport"
        private val JSON = MediaType.get("application/json; charset=utf-8")

        val instance = KibanaDataReport()
    }
}
