/*
 * Receives strings that JavaScript posts through postMessage. JsFactory picks a bridge by the
 * message's type, and that bridge receives the message's "data" object. Empty or unparsable input
 * yields no bridge or null data.
 */
package com.torvinor.module.notice.js

import android.content.Context
import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.torvinor.framework.utils.ComboLog
import org.json.JSONObject

internal class JsBridge(context: Context, webView: WebView) {

    /**
     * Called from page JavaScript on a WebView-owned background thread, not the UI thread.
     */
    @JavascriptInterface
    fun postMessage(msg: String?) {
        ComboLog.d("js bridge post message : $msg")
        val base = JsFactory.create(msg)
        base?.invoke(getData(msg))
    }

    private fun getData(msg: String?): JSONObject? {
        if (TextUtils.isEmpty(msg)) {
            return null
        }
        return try {
            // optJSONObject returns null when "data" is missing or is not an object.
            JSONObject(msg!!).optJSONObject("data")
        } catch (e: Exception) {
            ComboLog.e("get data error,msg : $msg , e : $e")
            null
        }
    }

}
