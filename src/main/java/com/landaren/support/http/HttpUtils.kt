/*
 * Holds the client that every Retrofit service shares, the notice texts that SimpleCallback reads,
 * and compose, which turns a reply envelope into its data or an APIException. create captures
 * client.get() when the service is built, so interceptors must be added before the services that
 * need them. compose casts the data to T unchecked and moves work to the io scheduler and results
 * to the main thread. The top-level functions simply forward to this object for Kotlin callers.
 */
package com.landaRen.support.http

import okhttp3.Interceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/** Adds an interceptor to the client of [HttpUtils] (the same as [HttpUtils.addInterceptor]). */
fun addInterceptor(interceptor: Interceptor) = HttpUtils.addInterceptor(interceptor)

/** The same as [HttpUtils.setNoticeWords]. */
fun setNoticeWords(unknownHost: String?, timeOut: String?, requesting: String?) =
    HttpUtils.setNoticeWords(unknownHost, timeOut, requesting)

/**
 * Retrofit services over one shared OkHttpClient, and the unwrapping of their replies.
 */
object HttpUtils {
    /** Where the SDK's font file lives, set by the game. */
    @JvmField
    var fontsPath: String? = null

    /** Text for a request that found no server. */
    @JvmStatic
    var unknowHost: String? = null
        // Changed only by setNoticeWords. SimpleCallback shows it on a failed request, and with
        // DATA_ERROR when a reply cannot be read.
        private set

    /** Text for a request that timed out or got an HTTP error status. */
    @JvmStatic
    var httpTimeOut: String? = null
        private set

    /** Text shown while a request is on its way. */
    @JvmStatic
    var requestNotice: String? = null
        private set

    // Kept apart from OkhttpHelper's client, so interceptors added here never reach OkhttpHelper
    // requests.
    private val client = InterceptedClient()

    /** Adds an interceptor to every request of the services built from now on, in the order added. */
    @JvmStatic
    fun addInterceptor(interceptor: Interceptor) = client.add(interceptor)

    // Replaces all three texts at once. A null clears one, so SimpleCallback falls back to its own
    // text, such as "bad reply" or the exception's toString.
    @JvmStatic
    fun setNoticeWords(unknownHost: String?, timeOut: String?, requesting: String?) {
        unknowHost = unknownHost
        httpTimeOut = timeOut
        requestNotice = requesting
    }

    /** A Retrofit service on baseUrl (which ends in "/"): gson bodies, calls as rx Observables. */
    @JvmStatic
    fun <T> create(serviceClass: Class<T>, baseUrl: String): T =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client.get())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
            .create(serviceClass)

    /**
     * The data of a successful reply, or an [APIException] with the retcode and message of any
     * other; the call runs on the io scheduler and is observed on the main thread.
     */
    @JvmStatic
    fun <T> compose(observable: Observable<out BaseResponse<out T>>): Observable<T> =
        observable.flatMap { reply ->
            if (reply.isSuccess) Observable.just(reply.data as T)
            else Observable.error<T>(APIException(reply.retCode, reply.toast))
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
}
