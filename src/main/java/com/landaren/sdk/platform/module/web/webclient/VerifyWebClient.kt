package com.landaRen.sdk.platform.module.web.webclient

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import com.landaRen.support.utils.LogUtils

abstract class VerifyWebClient : BaseWebClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        LogUtils.d("shouldOverrideUrlLoading url :$url")
        if (!TextUtils.isEmpty(url)) {
            url ?: return super.shouldOverrideUrlLoading(view, url as String?)
            if (url.startsWith(BaseWebClient.URL_KEY)) {
                when (Uri.parse(url).authority) {
                    "verify_success" -> {
                        onSuccess()
                        return true
                    }
                    "ticket_invalid" -> {
                        // The message is null when the query lacks it.
                        onTicketInvalid(Uri.parse(url).getQueryParameter("message"))
                        return true
                    }
                }
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    abstract fun onSuccess()

    abstract fun onTicketInvalid(message: String?)

}
