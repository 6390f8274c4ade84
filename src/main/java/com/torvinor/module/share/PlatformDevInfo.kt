/*
 * Each constant of this enum describes one ShareSDK platform in two ways. parseJson fills that
 * constant's hashMap with an Id, a SortId, the Enable flag set at construction and whichever
 * credential keys the platform needs from a config JSON object. setPlatformShareParams copies
 * title, content, url, images and type from a share request JSON onto a Platform.ShareParams.
 * Because enum constants are single instances, each hashMap lives for the whole process and is
 * shared by every caller, and getDevInfoMap hands out that same map.
 */
package com.torvinor.module.share

import android.text.TextUtils
import cn.sharesdk.framework.Platform
import org.json.JSONArray
import org.json.JSONObject

enum class PlatformDevInfo {
    SinaWeibo {
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            // optString yields an empty string for a missing key, so each check below leaves the
            // matching ShareParams field untouched when the request omits it.
            val content = json.optString(KEY_CONTENT)
            val title = json.optString(KEY_TITLE)
            val url = json.optString(KEY_URL)
            if (!TextUtils.isEmpty(content)) {
                shareParams.setText(content)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            // This constant and the others that call setMultiplePicShare can pass several images;
            // those that call setSinglePicShare keep only the first.
            setMultiplePicShare(shareParams, json)
            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            // Id is stored as a String and SortId as an Int; SortId equals
            // ShareConst.SharePlatform.SINAWEIBO, and every constant below pairs its SortId with
            // its SharePlatform number the same way.
            hashMap[KEY_FIELD_ID] = "1"
            hashMap[KEY_FIELD_SORT_ID] = 1
            // 取value
            setField(json, "AppKey")
            // Each call copies under the identical key, e.g. {"AppKey":"abc","AppSecret":""} adds
            // AppKey = "abc" and no AppSecret entry.
            setField(json, "AppSecret")
            setField(json, "ShareByAppClient")
            setField(json, "RedirectUrl")

        }

        override fun getPlatformName(): String = cn.sharesdk.sina.weibo.SinaWeibo.NAME
    },
    QQ {
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val content = json.optString(KEY_CONTENT)
            val title = json.optString(KEY_TITLE)
            val url = json.optString(KEY_URL)
            if (!TextUtils.isEmpty(content)) {
                shareParams.setText(content)
            }

            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }
            if (!TextUtils.isEmpty(url)) {
                // QQ receives the link twice, as titleUrl and as url.
                shareParams.setTitleUrl(url)
                shareParams.setUrl(url)
            }
            setMultiplePicShare(shareParams, json)
            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap[KEY_FIELD_ID] = "7"
            hashMap[KEY_FIELD_SORT_ID] = 2
            // 取value
            setField(json, "AppId")
            setField(json, "AppKey")
            setField(json, "BypassApproval")
            setField(json, "ShareByAppClient")

        }

        override fun getPlatformName(): String = cn.sharesdk.tencent.qq.QQ.NAME
    },
    Wechat {
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val content = json.optString(KEY_CONTENT)
            val title = json.optString(KEY_TITLE)
            val url = json.optString(KEY_URL)
            if (!TextUtils.isEmpty(content)) {
                shareParams.setText(content)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            // Only images[0] is used here, even when the request sends several.
            setSinglePicShare(shareParams, json)
            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap[KEY_FIELD_ID] = "4"
            hashMap[KEY_FIELD_SORT_ID] = 3
            // 取value
            setField(json, "AppId")
            // Besides credentials, the map also carries UserName, Path, WithShareTicket and
            // MiniprogramType when the config supplies them.
            setField(json, "AppSecret")
            setField(json, "UserName")
            setField(json, "Path")
            setField(json, "BypassApproval")
            setField(json, "WithShareTicket")
            setField(json, "MiniprogramType")
        }

        override fun getPlatformName(): String = cn.sharesdk.wechat.friends.Wechat.NAME
    },
    Twitter {
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val content = json.optString(KEY_CONTENT)
            val title = json.optString(KEY_TITLE)
            val url = json.optString(KEY_URL)
            if (!TextUtils.isEmpty(content)) {
                shareParams.setText(content)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            setMultiplePicShare(shareParams, json)
            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap[KEY_FIELD_ID] = "9"
            hashMap[KEY_FIELD_SORT_ID] = 4
            setField(json, "ConsumerKey")
            setField(json, "ConsumerSecret")
            setField(json, "CallbackUrl")
        }

        override fun getPlatformName(): String = cn.sharesdk.twitter.Twitter.NAME
    },
    KakaoStory {
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val content = json.optString(KEY_CONTENT)
            val title = json.optString(KEY_TITLE)
            val url = json.optString(KEY_URL)
            if (!TextUtils.isEmpty(content)) {
                shareParams.setText(content)
                // Site is set from content first and then overwritten by title when title is
                // non-empty: content "hi" with title "T" ends with site "T", while content "hi"
                // with no title keeps site "hi".
                shareParams.setSite(content)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.setSite(title)
                shareParams.setTitle(title)
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            setSinglePicShare(shareParams, json)
            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap[KEY_FIELD_ID] = "34"
            hashMap[KEY_FIELD_SORT_ID] = 5
            // 取value
            setField(json, "AppKey")
        }

        override fun getPlatformName(): String = cn.sharesdk.kakao.story.KakaoStory.NAME
    },
    QZone {
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val content = json.optString(KEY_CONTENT)
            val title = json.optString(KEY_TITLE)
            val url = json.optString(KEY_URL)
            if (!TextUtils.isEmpty(content)) {
                shareParams.setText(content)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.setTitleUrl(url)
                shareParams.setUrl(url)
            }
            setMultiplePicShare(shareParams, json)
            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap[KEY_FIELD_ID] = "3"
            hashMap[KEY_FIELD_SORT_ID] = 6
            // 取value
            setField(json, "AppId")
            setField(json, "AppKey")
            setField(json, "BypassApproval")

        }

        override fun getPlatformName(): String = cn.sharesdk.tencent.qzone.QZone.NAME
    },
    WechatMoments {
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val content = json.optString(KEY_CONTENT)
            val title = json.optString(KEY_TITLE)
            val url = json.optString(KEY_URL)
            if (!TextUtils.isEmpty(content)) {
                shareParams.setText(content)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            setSinglePicShare(shareParams, json)
            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap[KEY_FIELD_ID] = "5"
            hashMap[KEY_FIELD_SORT_ID] = 7
            setField(json, "AppId")
            setField(json, "AppSecret")
            setField(json, "BypassApproval")
        }

        override fun getPlatformName(): String = cn.sharesdk.wechat.moments.WechatMoments.NAME
    },
    Facebook {
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val content = json.optString(KEY_CONTENT)
            val title = json.optString(KEY_TITLE)
            val url = json.optString(KEY_URL)
            if (!TextUtils.isEmpty(content)) {
                shareParams.setText(content)
                // Content doubles as the hashtag and title as the quote, on top of the plain text
                // and title fields.
                shareParams.setHashtag(content)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
                shareParams.setQuote(title)
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            setMultiplePicShare(shareParams, json)
            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap[KEY_FIELD_ID] = "8"
            hashMap[KEY_FIELD_SORT_ID] = 8
            setField(json, "ConsumerKey")
            setField(json, "ConsumerSecret")
            setField(json, "RedirectUrl")
            setField(json, "ShareByAppClient")
        }

        override fun getPlatformName(): String = cn.sharesdk.facebook.Facebook.NAME
    },
    Instagram {
        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val content = json.optString(KEY_CONTENT)
            val title = json.optString(KEY_TITLE)
            val url = json.optString(KEY_URL)
            if (!TextUtils.isEmpty(content)) {
                shareParams.setText(content)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            setSinglePicShare(shareParams, json)
            setShareType(shareParams, json)
        }

        override fun parseJson(json: JSONObject) {
            hashMap[KEY_FIELD_ID] = "28"
            hashMap[KEY_FIELD_SORT_ID] = 9
            //设置值
            setField(json, "ClientId")
            setField(json, "ClientSecret")
            setField(json, "RedirectUri")
        }

        override fun getPlatformName(): String = cn.sharesdk.instagram.Instagram.NAME
    },
    WhatsApp {
        override fun getPlatformName(): String = cn.sharesdk.whatsapp.WhatsApp.NAME

        // No credential keys are copied for WhatsApp, so its map holds only Enable, Id and SortId.
        override fun parseJson(json: JSONObject) {
            hashMap[KEY_FIELD_ID] = "35"
            //设置值
            hashMap[KEY_FIELD_SORT_ID] = 10
        }

        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val content = json.optString(KEY_CONTENT)
            val title = json.optString(KEY_TITLE)
            val url = json.optString(KEY_URL)
            if (!TextUtils.isEmpty(content)) {
                shareParams.setText(content)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            setSinglePicShare(shareParams, json)
            setShareType(shareParams, json)
        }
    },
    FacebookMessenger {
        override fun getPlatformName(): String = cn.sharesdk.facebookmessenger.FacebookMessenger.NAME

        override fun parseJson(json: JSONObject) {
            hashMap[KEY_FIELD_ID] = "39"
            hashMap[KEY_FIELD_SORT_ID] = 11
            //设置值
            setField(json, "AppId")
        }

        override fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject) {
            val content = json.optString(KEY_CONTENT)
            val title = json.optString(KEY_TITLE)
            val url = json.optString(KEY_URL)
            if (!TextUtils.isEmpty(content)) {
                shareParams.setText(content)
            }
            if (!TextUtils.isEmpty(title)) {
                shareParams.setTitle(title)
            }
            if (!TextUtils.isEmpty(url)) {
                shareParams.setUrl(url)
            }
            // Here the type is set before the images, the reverse of the other constants.
            setShareType(shareParams, json)
            setMultiplePicShare(shareParams, json)
        }
    };

    /**
     * Called with that platform's config object; it only adds or overwrites entries, so calling it
     * twice with different configs can leave keys from the first call in the map.
     */
    abstract fun parseJson(json: JSONObject)
    abstract fun getPlatformName(): String
    /**
     * One map per constant, created when the constant is constructed and never replaced; whatever
     * parseJson writes here stays visible to every later reader of that constant.
     */
    val hashMap: HashMap<String, Any> = HashMap()

    /**
     * Returns the live map rather than a copy, so changes a caller makes are seen by later calls
     * to parseJson and getDevInfoMap.
     */
    fun getDevInfoMap(): HashMap<String, Any> = hashMap

    init {
        hashMap["Enable"] = "true" // KEY_FIELD_ENABLE: the companion is not initialised yet here
    }

    abstract fun setPlatformShareParams(shareParams: Platform.ShareParams, json: JSONObject)

    /**
     * Skips missing or empty values instead of writing an empty string, so a platform's map holds
     * only the credentials its config actually provides.
     */
    fun setField(json: JSONObject, key: String) {
        val value = json.optString(key)
        if (!TextUtils.isEmpty(value)) {
            hashMap[key] = value
        }
    }

    /**
     * The prefix test is case-sensitive and covers only http: and https:, so any other string,
     * including a content URI, is treated as a local file path by the image helpers.
     */
    fun isNetworkResource(content: String): Boolean {
        return !TextUtils.isEmpty(content) && (content.startsWith("http:") || content.startsWith("https:"))
    }

    /**
     * Requires a value under "type": getInt throws JSONException when it is missing or not
     * convertible to an int, and by then the text and image fields have already been set. A value
     * other than 1, 2 or 3 leaves shareType unchanged. ShareConst.ShareType.WEB (3) becomes 4,
     * while 1 and 2 keep their numbers.
     */
    fun setShareType(shareParams: Platform.ShareParams, json: JSONObject) {
        // ShareSDK share types: 1 text, 2 image, 4 web page
        when (json.getInt(KEY_SHARE_TYPE)) {
            ShareConst.ShareType.TEXT -> shareParams.shareType = 1
            ShareConst.ShareType.IMAGE -> shareParams.shareType = 2
            ShareConst.ShareType.WEB -> shareParams.shareType = 4
        }

    }

    /**
     * Looks only at images[0]; an absent or empty array sets no image. A first entry starting with
     * https: goes to imageUrl, a relative name goes to imagePath, and later entries are ignored.
     */
    fun setSinglePicShare(shareParams: Platform.ShareParams, json: JSONObject) {
        val array: JSONArray? = json.optJSONArray(KEY_SHARE_IMAGES)
        if (array != null && array.length() > 0) {
            val image = array.getString(0)
            if (isNetworkResource(image)) {
                shareParams.imageUrl = image
            } else {
                shareParams.imagePath = image
            }
        }
    }

    /**
     * A single image follows the same URL-or-path split as setSinglePicShare. Two or more are all
     * passed to setImageArray as given, without that split, so one array can mix URLs and paths.
     * An absent or empty array sets nothing.
     */
    fun setMultiplePicShare(shareParams: Platform.ShareParams, json: JSONObject) {
        val array: JSONArray? = json.optJSONArray(KEY_SHARE_IMAGES)
        if (array != null) {
            val length = array.length()
            if (length == 1) {
                val image = array.getString(0)
                if (isNetworkResource(image)) {
                    shareParams.imageUrl = image
                } else {
                    shareParams.imagePath = image
                }
            } else if (length > 1) {
                val images = Array(length) { i -> array.getString(i) }
                shareParams.setImageArray(images)
            }
        }

    }

    /**
     * The request keys here are the same strings as ShareConst.ShareInfo; Id, SortId and Enable
     * are the keys written into each platform's config map.
     */
    companion object {
        private const val KEY_TITLE: String = "title"
        private const val KEY_CONTENT: String = "content"
        private const val KEY_URL: String = "url"
        private const val KEY_SHARE_TYPE: String = "type"
        private const val KEY_SHARE_IMAGES: String = "images"
        private const val KEY_FIELD_ID: String = "Id"
        private const val KEY_FIELD_SORT_ID: String = "SortId"
        private const val KEY_FIELD_ENABLE: String = "Enable"

    }
}
