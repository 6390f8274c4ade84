/*
 * Loads share settings from a bundled JSON asset, initializes the Mob share SDK with them and
 * records which platform numbers are enabled. Later it turns a JSON share request into a
 * OnekeyShare dialog. appOnCreate must run first, because it fills supportPlatform, which
 * shareDirect checks. share stores the request in shareParams and either continues at once or
 * waits for the storage permission answer, which reaches shareDirect through ShareModule. Every
 * outcome, success or not, is reported through callback as a JSON string under the name
 * "share_share".
 */
package com.torvinor.module.share

import android.Manifest
import android.content.Context
import android.text.TextUtils
import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.onekeyshare.OnekeyShare
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PermissionUtils
import com.mob.MobSDK
import com.mob.OperationCallback
import org.json.JSONObject
import java.util.HashMap

class ShareHandler private constructor() {

    companion object {
        /**
         * The one shared instance is created through the holder object. instance is a var, so
         * other code can reassign it.
         */
        var instance: ShareHandler = HandlerHolder.holder
    }


    private object HandlerHolder {
        val holder = ShareHandler()
    }

    /**
     * Holds the request that share saves for shareDirect, which may run later, after a permission
     * answer. It starts as an empty string, so calling shareDirect before share fails at JSON
     * parsing and reports the JSON error, not the null-params one.
     */
    private var shareParams: String? = ""

    /**
     * Platform numbers enabled by the config file. shareDirect rejects any number not in this
     * list, so every share fails as unsupported until platformInit has added entries.
     */
    private val supportPlatform: MutableList<Int> = ArrayList()


    fun appOnCreate(context: Context) {
        try {

            // The asset must hold mob_app_key, mob_app_secret and one JSON object per platform
            // key. A missing file or either key throws before platformInit runs, is only logged
            // below, and leaves no platforms enabled.
            val configFileName = "share_config.json"
            val configStr = context.assets.open(configFileName)
                    .bufferedReader(Charsets.UTF_8)
                    .use {
                        it.readText()
                    }
            val jsonObject = JSONObject(configStr)
            MobSDK.init(context, jsonObject.getString("mob_app_key"), jsonObject.getString("mob_app_secret"))
            // Reports consent as granted to the SDK. The outcome is only logged and does not hold
            // back platform setup.
            MobSDK.submitPolicyGrantResult(true, object : OperationCallback<Void?>() {
                override fun onFailure(throwable: Throwable?) {
                    LogUtils.w("share sdk submit policy grant failed", throwable)
                }

                override fun onComplete(result: Void?) {
                    LogUtils.i("share sdk submit policy grant succeed")
                }
            })
            platformInit(jsonObject)
        } catch (throwable: Exception) {
            LogUtils.w("shareHandler appOnCreate failed", throwable)
        }
    }

    /**
     * Walks the top-level keys of the config. Keys that are not platform names, such as
     * mob_app_key and mob_app_secret, map to null and are skipped. Clearing first means a repeated
     * call rebuilds the list instead of adding duplicates.
     */
    private fun platformInit(jsonObject: JSONObject) {
        supportPlatform.clear()
        jsonObject.keys().forEach { key ->
            val info: PlatformDevInfo? = when (key) {
                "Wechat" -> PlatformDevInfo.Wechat
                "FacebookMessenger" -> PlatformDevInfo.FacebookMessenger
                "WechatMoments" -> PlatformDevInfo.WechatMoments
                "KakaoStory" -> PlatformDevInfo.KakaoStory
                "QQ" -> PlatformDevInfo.QQ
                "QZone" -> PlatformDevInfo.QZone
                "SinaWeibo" -> PlatformDevInfo.SinaWeibo
                "Facebook" -> PlatformDevInfo.Facebook
                "Twitter" -> PlatformDevInfo.Twitter
                "WhatsApp" -> PlatformDevInfo.WhatsApp
                "Instagram" -> PlatformDevInfo.Instagram
                else -> null
            }

            // The number is added before the platform's object is read. If getJSONObject throws
            // for a key whose value is not an object, that number stays listed, the loop ends,
            // appOnCreate logs the exception, and later keys are not configured. The +1 shift
            // applies when SinaWeibo is the first enum constant, so an entry at ordinal 3 is
            // stored as 4. These numbers must match ShareConst.SharePlatform, since shareDirect
            // compares the two.
            info?.let {
                // platform numbers start at 1
                supportPlatform.add(
                        if (PlatformDevInfo.SinaWeibo.ordinal == 0) it.ordinal + 1 else it.ordinal
                )
                val platformJson = jsonObject.getJSONObject(key)
                info.parseJson(platformJson)
                ShareSDK.setPlatformDevInfo(info.getPlatformName(), info.getDevInfoMap())
            }
        }
    }

    /**
     * @param params                JSON share params, "platform" is the platform number, "type" the share type
     */
    fun share(params: String?) {
        ComboLog.i("share")
        // The request is stored before the permission check, so shareDirect can read it whether it
        // runs now or from the permission callback. A new call overwrites any request still
        // waiting.
        shareParams = params
        if (PermissionUtils.checkPermission(SDKConfig.instance.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                PermissionUtils.checkPermission(SDKConfig.instance.activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            shareDirect()
        } else {
            // Otherwise the request code goes to PermissionUtils.
            // ShareModule.onRequestPermissionsResult maps that code back to shareDirect and calls
            // it without looking at the grant results.
            PermissionUtils.checkPermission(SDKConfig.instance.activity, ShareConst.PermissonRequestCode.SHARE_ALL_PERMISSON_REQUEST_CODE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    fun shareDirect() {
        val params = shareParams
        // This branch is reached only on null, as from share(null). A stored empty string goes on
        // and fails at the parse step instead.
        if (params == null) {
            callback("share_share", ShareResult.SHARE_SHARE_FAILED, "share failed | empty params", null)
            return
        }

        try {
            val shareParams = JSONObject(params)
            // getInt throws when "platform" is missing or cannot be converted to an int, and the
            // catch below reports that as a JSON error. For example, {"platform":1,"type":2} gets
            // past the next check only if platformInit added 1.
            val platformNum = shareParams.getInt("platform")
            if (!supportPlatform.contains(platformNum)) {
                callback("share_share", ShareResult.SHARE_SHARE_FAILED, "share failed | unsupported platformNum $platformNum", null)
                return
            }
            // Maps the request number back to the enum. A number that is in supportPlatform but
            // matches no ShareConst constant yields null, then an empty name and the unsupported
            // failure below.
            val devInfo: PlatformDevInfo? = when (platformNum) {
                ShareConst.SharePlatform.SINAWEIBO -> PlatformDevInfo.SinaWeibo
                ShareConst.SharePlatform.QQ -> PlatformDevInfo.QQ
                ShareConst.SharePlatform.WECHAT -> PlatformDevInfo.Wechat
                ShareConst.SharePlatform.TWITTER -> PlatformDevInfo.Twitter
                ShareConst.SharePlatform.KAKAOSTORY -> PlatformDevInfo.KakaoStory
                ShareConst.SharePlatform.QZONE -> PlatformDevInfo.QZone
                ShareConst.SharePlatform.WECHATMOMENTS -> PlatformDevInfo.WechatMoments
                ShareConst.SharePlatform.FACEBOOK -> PlatformDevInfo.Facebook
                ShareConst.SharePlatform.INSTAGRAM -> PlatformDevInfo.Instagram
                ShareConst.SharePlatform.WHATSAPP -> PlatformDevInfo.WhatsApp
                ShareConst.SharePlatform.FACEBOOKMESSENGER -> PlatformDevInfo.FacebookMessenger
                else -> null
            }
            val platformName = devInfo?.getPlatformName()
            if (TextUtils.isEmpty(platformName)) {
                callback("share_share", ShareResult.SHARE_SHARE_FAILED, "share failed | unsupported platformNum $platformNum", null)
                return
            }
            val platform = ShareSDK.getPlatform(platformName)
            // these platforms need their client app installed
            val needsClient = platformNum == ShareConst.SharePlatform.FACEBOOK || platformNum == ShareConst.SharePlatform.INSTAGRAM ||
                    platformNum == ShareConst.SharePlatform.KAKAOSTORY || platformNum == ShareConst.SharePlatform.QQ ||
                    platformNum == ShareConst.SharePlatform.WECHAT || platformNum == ShareConst.SharePlatform.WECHATMOMENTS ||
                    platformNum == ShareConst.SharePlatform.FACEBOOKMESSENGER || platformNum == ShareConst.SharePlatform.WHATSAPP
            // Platforms in needsClient require the SDK to report their app as installed. QZone
            // instead requires one of the listed QQ-family packages, checked through
            // ShareUtils.isValidClient. Sina Weibo and Twitter skip both checks. Failing either
            // check reports SHARE_SHARE_NOT_INSTALLED with the platform name.
            if ((!needsClient || platform.isClientValid) &&
                    (platformNum != ShareConst.SharePlatform.QZONE ||
                            ShareUtils.isValidClient(arrayOf("com.tencent.mobileqq", "com.tencent.mobileqqi", "com.tencent.qqlite", "com.tencent.minihd.qq", "com.tencent.tim", "com.qzone")))) {
                val oks = OnekeyShare()
                oks.setPlatform(platformName)
                oks.setDisappearShareToast(true)
                // The content is filled in when OnekeyShare asks for it. The platform's
                // setPlatformShareParams receives the parsed request JSON, so per-platform content
                // comes from there and not from this method.
                oks.setShareContentCustomizeCallback { _, paramsToShare -> devInfo?.setPlatformShareParams(paramsToShare, shareParams) }

                val kvParams = HashMap<String, Any>()
                kvParams["platform"] = platformNum
                // "type" is read before the dialog opens, so a request without it throws here and
                // is reported as a JSON error with no dialog shown.
                kvParams["type"] = shareParams.getInt("type")

                // Each SDK outcome is reported with the platform and type echoed in data. Success
                // uses ret 0, and errors are also logged.
                oks.callback = object : PlatformActionListener {
                    override fun onComplete(platform: Platform?, action: Int, result: HashMap<String, Any>?) {
                        callback("share_share", 0, "share succeed", kvParams)
                    }

                    override fun onCancel(platform: Platform?, action: Int) {
                        callback("share_share", ShareResult.SHARE_SHARE_CANCEL, "share canceled", kvParams)
                    }

                    override fun onError(platform: Platform?, action: Int, throwable: Throwable) {
                        LogUtils.wtf("share onError", throwable)
                        callback("share_share", ShareResult.SHARE_SHARE_FAILED, "share failed", kvParams)
                    }

                }
                oks.show(SDKConfig.instance.activity)
            } else {
                callback("share_share", ShareResult.SHARE_SHARE_NOT_INSTALLED, "share failed| not install $platformName", null)
            }
        } catch (e: Exception) {
            // Every exception in the try block lands here, not only parse errors. All are reported
            // with the same JSON message and no data.
            ComboLog.d("params is not the type of json")
            callback("share_share", ShareResult.SHARE_SHARE_FAILED, "share Failed | params is not the type of json", null)
        }
    }

    /**
     * Builds a map with ret and msg, plus data only when one is given, serializes it with
     * GsonUtils and hands the string to FrameworkHandler under funcName. For example, a completed
     * share gives ret 0, msg "share succeed" and data holding platform and type.
     */
    private fun callback(funcName: String, code: Int, msg: String, data: Map<String, Any>?) {
        val map = HashMap<String, Any>()
        map["ret"] = code
        map["msg"] = msg
        if (data != null) {
            map["data"] = data
        }
        FrameworkHandler.instance.callback(funcName, GsonUtils.toString(map))
    }
}
