package com.landaRen.sdk.platform.module.web.webclient

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.landaRen.sdk.platform.module.pay.PayActivity
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.support.ToastUtils

/**
 * Client of the WeChat H5 pay page, which the pay flow loads out of sight. The page ends by
 * redirecting to a weixin:// link; that link opens WeChat from the pay screen. Opened from the
 * SDK's pay page, the page then checks the order when the user comes back from WeChat.
 */
class WXPayWebClient private constructor(
    private val activity: Activity,
    private val payActivity: PayActivity?
) : BaseWebClient() {

    /** Pay started by the game itself (cloud game): only WeChat is opened. */
    constructor(activity: Activity) : this(activity, null)

    /**
     * The intent is started from payActivity.sdkActivity, not from the pay page itself.
     */
    constructor(payActivity: PayActivity) : this(payActivity.sdkActivity, payActivity)

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Returning true keeps the WebView from loading a scheme it cannot show; any other URL,
        // and a null one, gets the base client's answer.
        if (url != null && url.startsWith(WECHAT_SCHEME)) {
            openWeChat(url)
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }

    private fun openWeChat(url: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            // PayActivity.onResume checks the order once the user is back from WeChat.
            payActivity?.needCheckOrder = true
        } catch (e: ActivityNotFoundException) {
            LogUtils.w("WeChat is not installed", e)
            ToastUtils.show("请先安装微信")
            // The pay ways are free again, so the user can pay another way.
            payActivity?.createOrderFinish()
            payActivity?.setNoPayWayLocked(false)
        }
    }

    companion object {
        private const val WECHAT_SCHEME = "weixin://"
    }
}
