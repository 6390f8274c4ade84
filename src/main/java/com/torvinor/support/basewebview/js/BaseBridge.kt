package com.torvinor.support.basewebview.js

import android.webkit.WebView
import org.json.JSONObject

/**
 * Handles one kind of message that a page sends to the app.
 */
interface BaseBridge {
    /**
     * @param webView the page that sent the message
     * @param data the message's data
     * @param callback the name of the page's function that takes the answer, if any
     */
    fun invoke(webView: WebView?, data: JSONObject?, callback: String?)
}
