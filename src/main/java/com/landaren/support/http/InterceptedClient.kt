/*
 * Hands out one OkHttpClient: the base client plus every interceptor added so far, built lazily
 * and cached until the next add. Both methods are synchronized, so add and get never see a
 * half-built list. The clients come from base.newBuilder and so share its connection pool.
 */
package com.landaRen.support.http

import okhttp3.Interceptor
import okhttp3.OkHttpClient

/** One OkHttpClient with the interceptors added so far, in the order added. */
internal class InterceptedClient {
    private val base = OkHttpClient()
    private val interceptors = mutableListOf<Interceptor>()
    private var client: OkHttpClient? = null

    @Synchronized
    fun add(interceptor: Interceptor) {
        interceptors.add(interceptor)
        // Dropping the cached client makes the next get rebuild it; clients handed out before keep
        // their old interceptors.
        client = null
    }

    @Synchronized
    fun get(): OkHttpClient =
        client ?: base.newBuilder()
            .also { builder -> interceptors.forEach { builder.addInterceptor(it) } }
            .build()
            .also { client = it }
}
