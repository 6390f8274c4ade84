/*
 * Adds the bind commands on top of BaseWebClient. bind_email, bind_mobile and bind_identity hand
 * their query value to the abstract callbacks, close is consumed with no action, and any other URL
 * goes to BaseWebClient.
 */
package com.landaRen.sdk.platform.module.web.webclient

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView

abstract class BindWebClient : BaseWebClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (!TextUtils.isEmpty(url)) {
            url ?: return super.shouldOverrideUrlLoading(view, url as String?)
            if (url.startsWith(BaseWebClient.URL_KEY)) {
                when (Uri.parse(url).authority) {
                    "bind_email" -> {
                        bindEmail(Uri.parse(url).getQueryParameter("email"))
                        return true
                    }
                    "bind_mobile" -> {
                        bindMobile(Uri.parse(url).getQueryParameter("mobile"))
                        return true
                    }
                    "bind_identity" -> {
                        // Only succ=1 counts as success; a missing or different value gives false.
                        bindRealName("1" == Uri.parse(url).getQueryParameter("succ"))
                        return true
                    }
                    "close" -> {
                        // Returning true stops the WebView from loading the close URL, and no
                        // callback runs.
                        return true
                    }
                }
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    abstract fun bindEmail(email: String?)

    abstract fun bindMobile(mobile: String?)

    abstract fun bindRealName(isSuccess: Boolean)

}
