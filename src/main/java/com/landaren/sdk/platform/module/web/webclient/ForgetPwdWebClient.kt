/*
 * Turns the page's register or login command into onSuccess with the username and password from
 * its query. Both authorities are handled the same way, and other URLs go to BaseWebClient.
 */
package com.landaRen.sdk.platform.module.web.webclient

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import com.landaRen.support.utils.LogUtils

abstract class ForgetPwdWebClient : BaseWebClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // The query may carry the new password, so only the part before it is logged.
        LogUtils.d("shouldOverrideUrlLoading url :${url?.substringBefore('?')}")
        if (!TextUtils.isEmpty(url)) {
            url ?: return super.shouldOverrideUrlLoading(view, url as String?)
            if (url.startsWith(BaseWebClient.URL_KEY)) {
                val authority = Uri.parse(url).authority
                if (authority == "register" || authority == "login") {
                    // Either value is null when its query parameter is absent, and the URL is
                    // consumed regardless.
                    onSuccess(Uri.parse(url).getQueryParameter("username"), Uri.parse(url).getQueryParameter("password"))
                    return true
                }
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    abstract fun onSuccess(username: String?, password: String?)

}
