package com.landaren.sora.share.bilibili

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.bilibili.bplus.followingshare.BiliDynamicShare
import com.bilibili.bplus.followingshare.DynamicShareListener
import com.bilibili.bplus.followingshare.ShareTransFormActivity
import com.bilibili.bplus.followingshare.api.entity.AppInfo
import com.bilibili.bplus.followingshare.api.entity.MediaRequest
import com.landaren.sora.share.core.BiliShareAction
import com.landaren.sora.share.core.DynamicAction
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager
import com.landaren.sora.share.core.Utils
import java.lang.reflect.Field

class BiliSharePlatform : Platform {
    override fun identity(): String {
        return "15"
    }

    override fun init(context: Context) {
    }

    /**
     * Only share type "6" with a MIX action is handled. Any other type, a null action or another
     * action type returns without dispatching any result.
     */
    override fun share(activity: Activity, shareType: String, data: ShareData) {
        val supportShare = BiliDynamicShare.hasSupportShareApp(activity)
        if (!supportShare) {
            ShareManager.dispatchUninstalled()
            return
        }
        if (shareType == "6") {
            data.biliShareAction?.let {
                if (BiliShareAction.BiliShareType.MIX == it.shareType) {
                    val action = it as? DynamicAction
                    // A MIX action that is not a DynamicAction fails with -2.
                    if (action == null) {
                        ShareManager.dispatchShareFailure(
                            -2,
                            "bili dynamic share action parse error"
                        )
                        return
                    }
                    // Client ID and secret come from manifest meta-data. If either is missing, the
                    // share fails with -2 before any request is built.
                    val biliClientID = Utils.getMetaDataString(activity, "BiliShareClientID")
                    if (biliClientID == null) {
                        ShareManager.dispatchShareFailure(
                            -2,
                            "bili share clientID null"
                        )
                        return
                    }
                    val biliClientSecret =
                        Utils.getMetaDataString(activity, "BiliShareClientSecret")
                    if (biliClientSecret == null) {
                        ShareManager.dispatchShareFailure(
                            -2,
                            "bili share clientSecret null"
                        )
                        return
                    }
                    // Missing meta-data becomes an empty string, which selects the direct
                    // shareMedia path below.
                    val shareFromHost =
                        Utils.getMetaDataString(activity, "BiliSharePackageNameByPass") ?: ""
                    val shareMediaRequestBuilder = MediaRequest.Builder()
                    shareMediaRequestBuilder
                        .setInputContent(it.shareText)
                        .setLocalImages(action.imgList.toTypedArray())
                    val appInfo =
                        AppInfo(biliClientID, biliClientSecret, action.topic)
                    // SDK failures use code -1, which keeps them apart from the -2 setup errors
                    // above. A null message is sent as an empty string.
                    val biliShareCallBack = object : DynamicShareListener {
                        override fun onSuccess() {
                            ShareManager.dispatchShareSuccess()
                        }

                        override fun onFailure(msg: String?) {
                            ShareManager.dispatchShareFailure(-1, msg ?: "")
                        }

                        override fun onCancel() {
                            ShareManager.dispatchShareCancel()
                        }
                    }
                    // Share through another package name when one is configured
                    if (!TextUtils.isEmpty(shareFromHost) && activity.packageName != shareFromHost) {
                        // The configured package is used only when it differs from this app's own
                        // package. An equal or empty value takes the direct path.
                        shareBypassLimit(
                            activity,
                            shareFromHost,
                            shareMediaRequestBuilder,
                            appInfo,
                            biliShareCallBack
                        )
                    } else {
                        BiliDynamicShare.shareMedia(
                            activity,
                            shareMediaRequestBuilder.build(),
                            biliShareCallBack,
                            appInfo
                        )
                    }
                }
            }
        }
    }

    private fun shareBypassLimit(
        activity: Activity,
        packageName: String,
        mediaRequest: MediaRequest.Builder,
        appInfo: AppInfo,
        listener: DynamicShareListener
    ) {
        // Starts the SDK's ShareTransFormActivity directly, with the request and app info packed
        // as extras. The configured package name is sent as the share source instead of this app's
        // own.
        val intent = Intent(activity, ShareTransFormActivity::class.java).apply {
            putExtras(
                Bundle().apply {
                    putBoolean("share_publish", true)
                    putBoolean("need_init_app", true)
                    putString("share_description", mediaRequest.build().inputContent)
                    putStringArray("share_images", mediaRequest.build().localImages)
                    putString("share_from", mediaRequest.build().from)
                    putString("share_extension", mediaRequest.build().extension)
                    putLong("share_biz_id", mediaRequest.build().shareBizId)
                    putInt("share_biz_type", mediaRequest.build().shareBizType)
                    putString("share_biz_client_id", appInfo.clientId)
                    putString(
                        "share_biz_client_secret",
                        appInfo.secret
                    )
                    putString("share_biz_topic_id", appInfo.topicId)
                    putString(
                        "share_biz_package",
                        packageName
                    )
                    putString(
                        "share_biz_app_name",
                        BiliDynamicShare.getApplicationName(activity)
                    )
                    putBoolean("share_biz_third_party", true)
                    putInt("share_sdk_version", 1)
                }
            )
            putExtra("share_type", 1)
        }
        // Inject the callback into the SDK singleton, which has no public setter for it
        val biliDynamicShare = BiliDynamicShare.getInstance()
        val instanceClass: Class<*> = biliDynamicShare.javaClass
        // The field name must match the SDK's private member. If it does not, getDeclaredField
        // throws NoSuchFieldException and the share activity is never started.
        val shareCallBack: Field = instanceClass.getDeclaredField("shareCallBack")
        shareCallBack.isAccessible = true
        // The listener is set before startActivity, so the callback is already in place when the
        // SDK activity reports a result.
        shareCallBack.set(
            biliDynamicShare,
            listener)
        activity.startActivity(intent)
        // Zero for both resources asks for no transition animation; it applies to the start above.
        activity.overridePendingTransition(0, 0)
    }
}
