/*
 * Sends plain requests through its own InterceptedClient: get and post enqueue them, and postSync
 * blocks. enqueue turns any non-2xx status into an IOException, so a Callback sees one failure
 * path for network errors and HTTP errors alike. Headers come from request, which every call uses.
 * Replies are never parsed here; SimpleCallback does that.
 */
package com.landaRen.support.http

import android.util.Log
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Plain OkHttp requests whose result goes to a [Callback] (or a [SimpleCallback], which reads the
 * reply envelope). One client, with the interceptors added by [addOkHttpClientsInterceptor].
 */
object OkhttpHelper {
    private const val TAG = "OkhttpHelper"
    /**
     * Content type for JSON bodies, used by post without isForm and by postSync.
     */
    private val JSON = MediaType.parse("application/json; charset=utf-8")
    private val gson = Gson()
    /**
     * Separate from HttpUtils' client, so only addOkHttpClientsInterceptor reaches these requests.
     */
    private val client = InterceptedClient()

    @JvmStatic
    fun addOkHttpClientsInterceptor(interceptor: Interceptor) = client.add(interceptor)

    /**
     * The same GET with no extra headers.
     */
    @JvmStatic
    fun get(url: String?, params: Map<String, *>?, callback: Callback) = get(url, params, null, callback)

    /** GET url with params as its query. */
    @JvmStatic
    fun get(url: String?, params: Map<String, *>?, header: Map<String, String?>?, callback: Callback) {
        // A null URL, or one HttpUrl cannot parse (such as a non-http scheme), fails at once on
        // the calling thread, and nothing is sent.
        val httpUrl = url?.let { HttpUrl.parse(it) }
            ?: return callback.onFailure(IllegalArgumentException("not a URL: $url"))
        val query = httpUrl.newBuilder()
        // Values go through toString, and a null value adds the key alone: {"a": 1, "b": null}
        // gives "?a=1&b".
        params?.forEach { (key, value) -> query.addQueryParameter(key, value?.toString()) }
        enqueue(request(header).url(query.build()).build(), callback)
    }

    /** POST params to url: as a JSON object, or as a form when isForm is true. */
    @JvmStatic
    fun post(url: String?, params: Map<String, *>?, header: Map<String, String?>?, callback: Callback, isForm: Boolean) {
        val httpUrl = url?.let { HttpUrl.parse(it) }
            ?: return callback.onFailure(IllegalArgumentException("not a URL: $url"))
        // A form sends a null value as an empty field, "b=". JSON sends the map through Gson, and
        // a null map becomes "{}".
        val body = if (isForm) {
            FormBody.Builder().apply { params?.forEach { (key, value) -> add(key, value?.toString() ?: "") } }.build()
        } else {
            RequestBody.create(JSON, gson.toJson(params ?: emptyMap<String, Any>()))
        }
        enqueue(request(header).url(httpUrl).post(body).build(), callback)
    }

    /**
     * POST a JSON text to url on the calling thread (never the main one): the reply body, or null
     * when the request failed or the reply was not 2xx.
     */
    @JvmStatic
    fun postSync(url: String?, json: String?, header: Map<String, String?>?): String? {
        // A bad URL returns null without logging, which looks the same as a failed request.
        val httpUrl = url?.let { HttpUrl.parse(it) } ?: return null
        // A null json text sends an empty body.
        val request = request(header).url(httpUrl).post(RequestBody.create(JSON, json ?: "")).build()
        return try {
            // use closes the response on every path; a non-2xx status is logged with its code and
            // returns null.
            client.get().newCall(request).execute().use { response ->
                if (response.isSuccessful) response.body()?.string()
                else null.also { Log.w(TAG, "POST $httpUrl: HTTP ${response.code()}") }
            }
        } catch (e: IOException) {
            Log.w(TAG, "POST $httpUrl failed", e)
            null
        }
    }

    /**
     * Null header values are skipped, and header() replaces an earlier value with the same name.
     */
    private fun request(headers: Map<String, String?>?): Request.Builder =
        Request.Builder().apply { headers?.forEach { (name, value) -> if (value != null) header(name, value) } }

    private fun enqueue(request: Request, callback: Callback) {
        // Both overrides run on an OkHttp dispatcher thread, not the main thread.
        client.get().newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.w(TAG, "${request.method()} ${request.url()} failed", e)
                callback.onFailure(e)
            }

            override fun onResponse(call: Call, response: Response) {
                val body = try {
                    // The body is read inside use so the response is closed, and a non-2xx status
                    // is thrown so that it joins the failure path below.
                    response.use {
                        if (!it.isSuccessful) throw IOException("HTTP ${it.code()}")
                        it.body()?.string()
                    }
                } catch (e: IOException) {
                    // Goes through this object's onFailure so the failure is logged too; return
                    // keeps onSuccess from also being called.
                    onFailure(call, e)
                    return
                }
                // Called outside the try, so an exception from the callback itself is not reported
                // as a network failure.
                callback.onSuccess(body)
            }
        })
    }
}
