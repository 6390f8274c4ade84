/*
 * Bridge that lets the page request a report URL. While the dialog is showing, the URL is sent at
 * once as a GET and the result is ignored; otherwise it is queued in the dialog's cache list.
 */
package com.torvinor.module.notice.js

import android.text.TextUtils
import android.webkit.WebView
import com.torvinor.module.notice.NoticeDialog
import com.torvinor.support.basewebview.js.BaseBridge
import com.landaRen.support.http.Callback
import com.landaRen.support.http.OkhttpHelper
import org.json.JSONObject

class AnnounceReqBridge(private val noticeDialog: NoticeDialog) : BaseBridge {

    override fun invoke(webView: WebView?, data: JSONObject?, callback: String?) {
        val url = data?.optString("url")
        if (noticeDialog.isShowing) {
            // 上报请求，不处理结果
            OkhttpHelper.get(url, null, object : Callback {
                override fun onFailure(e: Exception?) {
                }

                override fun onSuccess(response: String?) {
                }
            })
        } else {
            // Only non-empty URLs are queued, which is why the !! below cannot throw.
            if (!TextUtils.isEmpty(url)) {
                noticeDialog.cacheReportUrlFromH5.add(url!!)
            }
        }
    }
}
