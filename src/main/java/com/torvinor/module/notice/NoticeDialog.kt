/*
 * A full-screen translucent dialog around one WebView. Its init registers a handler for each
 * message type with JsFactory, adds JsBridge as the page's noticeBridge and starts loading; the
 * handlers adapt support bridges to the notice ones. Red point states leave through tellGame to
 * FrameworkHandler on the main thread. Report URLs queued in cacheReportUrlFromH5 are requested
 * when the dialog starts.
 */
package com.torvinor.module.notice

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.landaRen.support.http.Callback
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.module.notice.js.AnnounceImportantRedPointBridge
import com.torvinor.module.notice.js.AnnounceRedPointBridge
import com.torvinor.module.notice.js.AnnounceReqBridge
import com.torvinor.module.notice.js.BaseBridge
import com.torvinor.module.notice.js.CloseBridge
import com.torvinor.module.notice.js.JsBridge
import com.torvinor.module.notice.js.JsFactory
import com.torvinor.module.notice.utils.NoticeUtils
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList
import com.torvinor.support.basewebview.js.BaseBridge as PageBridge

/**
 * The notice page in a WebView. The page starts loading when the dialog is made, so it may talk
 * before the dialog shows: it calls `window.noticeBridge.postMessage(JSON.stringify({type, data}))`
 * with type "close", "announce_red_point" / "announce_important_red_point" (data.state) or
 * "announce_req" (data.url, a report to request). Red point changes reach the game through
 * FrameworkHandler as "notice_red_point" / "notice_important_red_point" with {"state": state}.
 */
class NoticeDialog(activity: Activity, url: String) :
    Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar) {

    /** Report URLs the page asked for while the dialog was hidden; requested when it shows. */
    val cacheReportUrlFromH5: MutableList<String> = CopyOnWriteArrayList()

    private val webView = WebView(activity)
    /**
     * This handler runs on the main looper, so results reach the game on the UI thread whichever
     * thread calls.
     */
    private val main = Handler(Looper.getMainLooper())

    /**
     * Bridges are registered before loadUrl, so a message the page sends while loading already
     * finds its handler.
     */
    init {
        register("close", CloseBridge(this))
        register("announce_red_point", AnnounceRedPointBridge(this))
        register("announce_important_red_point", AnnounceImportantRedPointBridge(this))
        register("announce_req", AnnounceReqBridge(this))
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(JsBridge(activity, webView), "noticeBridge")
        setContentView(webView)
        // When appendCommonQuery returns null, the URL is loaded as given.
        webView.loadUrl(NoticeUtils.appendCommonQuery(url) ?: url)
    }

    /** The page's bridges take the page's WebView; JsFactory hands them the message's data. */
    private fun register(type: String, bridge: PageBridge) {
        JsFactory.register(type, object : BaseBridge() {
            override fun invoke(msg: JSONObject?) = bridge.invoke(webView, msg, null)
        })
    }

    override fun onStart() {
        super.onStart()
        // Iterating a CopyOnWriteArrayList walks a snapshot, so removing inside the loop is
        // allowed. Each URL in the snapshot is requested once, and a URL added meanwhile waits for
        // the next onStart.
        for (url in cacheReportUrlFromH5) {
            // The URL is removed before the request, so a later onStart does not send it again,
            // whatever the outcome.
            cacheReportUrlFromH5.remove(url)
            // a report: its answer is not used
            OkhttpHelper.get(url, null, object : Callback {
                override fun onFailure(e: Exception?) {
                }

                override fun onSuccess(response: String?) {
                }
            })
        }
    }

    fun redPointChange(state: String?) {
        tellGame("notice_red_point", state)
    }

    fun importantRedPointStateChange(state: String?) {
        tellGame("notice_important_red_point", state)
    }

    /** Page messages arrive on a WebView thread; the game hears on the main thread. */
    private fun tellGame(funcName: String, state: String?) {
        // For example, state "1" gives {"ret":0,"msg":"success","data":{"state":"1"}}.
        val result = GsonUtils.toString(mapOf("ret" to 0, "msg" to "success", "data" to mapOf("state" to state)))
        main.post { FrameworkHandler.instance.callback(funcName, result) }
    }
}
