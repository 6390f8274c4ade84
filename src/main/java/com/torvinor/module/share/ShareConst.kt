/*
 * Holds the numeric and string constants the share module uses to read share requests, request
 * permissions and find platform configs.
 */
package com.torvinor.module.share

object ShareConst {

    /**
     * Values of the request's "type" field; PlatformDevInfo.setShareType turns WEB into ShareSDK
     * type 4.
     */
    object ShareType {
        const val TEXT = 1
        const val IMAGE = 2
        const val WEB = 3
    }

    object PermissonRequestCode {
        //分享所有权限请求码
        const val SHARE_ALL_PERMISSON_REQUEST_CODE = 100325
    }

    object ShareModuleKey {
        const val MOB_APPKEY = "mob_app_key"
        const val MOB_APPSECRET = "mob_app_secret"
        const val SHARE_CONFIG = "share_config.json"
        /**
         * Each CONFIG_ string is spelled exactly like a PlatformDevInfo constant name.
         */
        const val CONFIG_SINAWEIBO = "SinaWeibo"
        const val CONFIG_QQ = "QQ"
        const val CONFIG_WECHAT = "Wechat"
        const val CONFIG_TWITTER = "Twitter"
        const val CONFIG_WECHATMOMENTS = "WechatMoments"
        const val CONFIG_FACEBOOK = "Facebook"
        const val CONFIG_INSTAGRAM = "Instagram"
        const val CONFIG_WHATSAPP = "WhatsApp"
        const val CONFIG_FACEBOOKMESSENGER = "FacebookMessenger"
        const val CONFIG_KAKAOSTORY = "KakaoStory"
        const val CONFIG_QZONE = "QZone"
    }

    object FuncName {
        private const val MODULE_NAME = "share_"
        /**
         * Resolves to "share_share".
         */
        const val SHARE = MODULE_NAME + "share"
    }

    /**
     * Each number equals the SortId that the matching PlatformDevInfo constant writes in
     * parseJson, not its position in this list.
     */
    object SharePlatform {
        const val SINAWEIBO = 1
        const val QQ = 2
        const val WECHAT = 3
        const val QZONE = 6
        const val WECHATMOMENTS = 7
        const val TWITTER = 4
        const val KAKAOSTORY = 5
        const val FACEBOOK = 8
        const val INSTAGRAM = 9
        const val WHATSAPP = 10
        const val FACEBOOKMESSENGER = 11
    }

    /**
     * The same key strings that PlatformDevInfo reads from a share request.
     */
    object ShareInfo {
        const val TYPE = "type"
        const val PLATFORM = "platform"
        const val TITLE = "title"
        const val CONTENT = "content"
        const val URL = "url"
        const val IMAGES = "images"
    }
}
