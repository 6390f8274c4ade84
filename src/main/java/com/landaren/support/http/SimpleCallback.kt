/*
 * Parses the reply on the network thread and posts only the outcome to the main looper, so
 * subclasses touch the UI safely. dataType finds T from the class hierarchy, because a generic
 * argument is not known at run time otherwise. That is why T must be fixed by a subclass, as in an
 * anonymous subclass.
 */
package com.landaRen.support.http

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.SocketTimeoutException

/**
 * A [Callback] that reads the reply envelope into [BaseResponse] of T (the type argument of the
 * subclass, e.g. `new SimpleCallback<InitConfig>() {...}`) and tells the result on the main
 * thread: [onUiSuccess] with the data of a retcode 0 reply, else [onUiFailure] with the retcode
 * and message, or with [APIException.NETWORK_ERROR] / [APIException.DATA_ERROR] when no envelope
 * came back.
 */
abstract class SimpleCallback<T> : Callback {

    abstract fun onUiSuccess(t: T?)

    abstract fun onUiFailure(code: Int, msg: String?)

    final override fun onSuccess(response: String?) {
        val reply: BaseResponse<T>? = try {
            // Builds the BaseResponse<T> type at run time; a null reply text parses to null and
            // ends in DATA_ERROR.
            gson.fromJson(response, TypeToken.getParameterized(BaseResponse::class.java, dataType()).type)
        } catch (e: JsonParseException) {
            null
        }
        when {
            reply == null -> onMain { onUiFailure(APIException.DATA_ERROR, HttpUtils.unknowHost ?: "bad reply") }
            reply.isSuccess -> onMain { onUiSuccess(reply.data) }
            else -> onMain { onUiFailure(reply.retCode, reply.toast) }
        }
    }

    final override fun onFailure(e: Exception?) {
        // Only a socket timeout gets the timeout text; any other failure, including an "HTTP 500"
        // IOException, gets the unknown-host text.
        val text = if (e is SocketTimeoutException) HttpUtils.httpTimeOut else HttpUtils.unknowHost
        onMain { onUiFailure(APIException.NETWORK_ERROR, text ?: e?.toString()) }
    }

    /** T as the subclass gives it; Object when it gives none. */
    private fun dataType(): Type {
        // Stops at the class just below SimpleCallback: if B extends A and A extends
        // SimpleCallback<User>, type ends as A and T is User.
        var type: Class<*> = javaClass
        while (type.superclass != SimpleCallback::class.java) {
            type = type.superclass
        }
        val argument = (type.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.get(0)
        // A raw subclass, or a type variable such as class Foo<X> : SimpleCallback<X>, falls back
        // to Any, so the data comes back as Gson's generic map or list.
        return if (argument is Class<*> || argument is ParameterizedType) argument else Any::class.java
    }

    private fun onMain(action: () -> Unit) {
        // Always posts, even from the main thread, so the outcome never runs inside the caller's
        // current work.
        Handler(Looper.getMainLooper()).post(action)
    }

    private companion object {
        /**
         * One Gson for every instance.
         */
        val gson = Gson()
    }
}
