/*
 * Bridge that dismisses the notice dialog whenever the page calls it, ignoring both the message
 * and the callback.
 */
package com.torvinor.module.notice.js

import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.support.basewebview.js.BaseBridge
import org.json.JSONObject

class CloseBridge(private val noticeDialog: NoticeDialog) : BaseBridge {

    override fun invoke(webView: WebView?, data: JSONObject?, callback: String?) {
        noticeDialog.dismiss()
    }
}
