package com.landaRen.sdk.platform.module.web.webclient

import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.web.BaseWebViewClient

open class BaseWebClient : BaseWebViewClient() {

    companion object {
        val URL_KEY = "uniwebview://"
    }

    private var isFirst = true
    var subscriber: LoadUrlSubscriber? = null

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        LogUtils.d("shouldOverrideUrlLoading url :$url")
        if (!TextUtils.isEmpty(url)) {
            // TextUtils.isEmpty gives Kotlin no smart cast, so this elvis makes url non-null for
            // the checks below.
            url ?: return super.shouldOverrideUrlLoading(view, url as String?)
            if (url.startsWith(URL_KEY)) {
                if (Uri.parse(url).authority == "title") {
                    val title = Uri.parse(url).getQueryParameter("title")
                    subscriber?.updateTitle(title)
                }
                return true
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        subscriber?.finish(url)
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        // onError returns Unit, so the elvis falls through to super only when no subscriber is
        // set.
        subscriber?.onError()?:super.onReceivedError(view, errorCode, description, failingUrl)
    }

    interface LoadUrlSubscriber {

        fun updateTitle(title: String?)

        fun finish(url: String?)

        fun onError()

    }
}
