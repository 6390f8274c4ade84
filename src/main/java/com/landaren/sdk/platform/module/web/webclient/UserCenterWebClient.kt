/*
 * Maps account-center commands from the page to abstract hooks: switch_account to logout, login to
 * changePwd, account_delete to unRegister, bind_account to bind, and the two token commands to
 * tokenInvalid and tokenError. Every recognised command returns true even when its hook is
 * skipped, and unknown ones go to BaseWebClient.
 */
package com.landaRen.sdk.platform.module.web.webclient

import android.net.Uri
import android.text.TextUtils
import android.webkit.WebView
import com.landaRen.support.utils.LogUtils

abstract class UserCenterWebClient : BaseWebClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        LogUtils.d("UserCenterWebClient->shouldOverrideUrlLoading:$url")
        if (!TextUtils.isEmpty(url)) {
            url ?: return super.shouldOverrideUrlLoading(view, url as String?)
            if (url.startsWith(BaseWebClient.URL_KEY)) {
                when (Uri.parse(url).authority) {
                    "switch_account" -> {
                        logout()
                        return true
                    }
                    "login" -> {
                        // Without a token query parameter changePwd is not called, yet the URL is
                        // still consumed.
                        Uri.parse(url).getQueryParameter("token")?.let {
                            changePwd(it)
                        }
                        return true
                    }
                    "account_delete" -> {
                        unRegister()
                        return true
                    }
                    "bind_account" -> {
                        bind()
                        return true
                    }
                    "token_invalid" -> {
                        // token失效
                        Uri.parse(url).getQueryParameter("message")?.let {
                            tokenInvalid(it)
                        }
                        return true
                    }
                    "token_error" -> {
                        tokenError();
                        return true
                    }
                }
            }
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    abstract fun logout()

    abstract fun changePwd(token: String?)

    abstract fun unRegister()

    abstract fun bind()

    abstract fun tokenInvalid(message: String)

    abstract fun tokenError()
}
