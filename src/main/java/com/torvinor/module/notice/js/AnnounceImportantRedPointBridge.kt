/*
 * Bridge that passes the page's "state" value to the dialog's important red-point handler: an
 * empty string if the key is missing, null if there is no message.
 */
package com.torvinor.module.notice.js

import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.support.basewebview.js.BaseBridge
import org.json.JSONObject

class AnnounceImportantRedPointBridge(private val noticeDialog: NoticeDialog) : BaseBridge {

    override fun invoke(webView: WebView?, msg: JSONObject?, callback: String?) {
        noticeDialog.importantRedPointStateChange(msg?.optString("state"))
    }
}
