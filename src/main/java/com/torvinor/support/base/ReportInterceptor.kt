/*
 * intercept times each request, lets it proceed, then asks failureOf whether the answer is bad.
 * Both bad answers and network exceptions go to report. report adds the URL, method and elapsed
 * time, lets a subclass extend the map through callbackReport, and hands it to KibanaDataReport.
 */
package com.torvinor.support.base

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Reports every request that fails (no answer, or an HTTP error) through [KibanaDataReport]. The
 * answer itself reaches the caller unchanged.
 */
open class ReportInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.currentTimeMillis()
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            report(request, start, mutableMapOf("error" to e.toString()))
            // Rethrown after reporting, so the caller still sees the network error.
            throw e
        }
        val failure = failureOf(response)
        if (failure != null) {
            report(request, start, failure)
        }
        return response
    }

    /** What is wrong with [response], or null when nothing is. */
    protected open fun failureOf(response: Response): MutableMap<String, Any>? =
        if (response.isSuccessful) null else mutableMapOf("http_code" to response.code())

    /** Called with each report before it is sent; a subclass may add fields to [data]. */
    open fun callbackReport(data: MutableMap<String, Any>) {
    }

    private fun report(request: Request, start: Long, failure: MutableMap<String, Any>) {
        val url = request.url()
        // The query is left out: it may carry tokens.
        failure["url"] = url.scheme() + "://" + url.host() + url.encodedPath()
        failure["method"] = request.method()
        // Covers proceed and failureOf only; the time the caller later spends reading the body is
        // not included.
        failure["cost_ms"] = System.currentTimeMillis() - start
        callbackReport(failure)
        KibanaDataReport.instance.report(failure)
    }
}
