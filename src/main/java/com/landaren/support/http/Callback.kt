/*
 * Implemented by SimpleCallback. OkhttpHelper calls one of these per request, and calls onFailure
 * at once, on the calling thread, when the URL does not parse.
 */
package com.landaRen.support.http

/**
 * The raw result of an [OkhttpHelper] request, told on the network thread: the reply body of a
 * 2xx reply, or the failure (no connection, timeout, another HTTP status).
 */
interface Callback {
    fun onSuccess(response: String?)
    fun onFailure(e: Exception?)
}
