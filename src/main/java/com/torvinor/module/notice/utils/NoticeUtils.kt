/*
 * Helpers for the notice module: cache the announcement URL in preferences, read localized text
 * and the logged-in role's level, id and server, and rewrite URL queries. appendCommonQuery builds
 * the common parameters and hands them to replaceOrAddQuery, which merges them into an existing
 * URL. The per-day "no interruptions" set is stored as JSON keyed by today's yyyyMMdd date, so
 * getTodaySet and updateTodaySet only ever see the current day.
 */
package com.torvinor.module.notice.utils

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.support.ToastUtils
import java.text.SimpleDateFormat
import java.util.Date

object NoticeUtils {

    private const val ANNOUNCE_URL = "announce_url"

    /**
     * 缓存公告链接
     */
    fun saveAnnounceUrl(context: Context?, url: String?) {
        PreferenceTools.saveString(context, ANNOUNCE_URL, url)
    }

    /**
     * 获取缓存的公告链接
     */
    fun getAnnounceUrl(context: Context?): String? {
        return PreferenceTools.getString(context, ANNOUNCE_URL)
    }


    /**
     * 展示toast
     */
    fun showToast(key: String) {
        ToastUtils.show(getString(key))
    }

    /**
     * 获取国际化文本
     */
    fun getString(key: String): String {
        return BaseInfo.getInstance().getString(key)
    }

    /**
     * 获取角色登陆后等级
     */
    fun getLevel(): String? {
        return ComboInternal.accountChannelInternal().getRoleLevel()
    }

    /**
     * 获取角色登陆后roleId
     */
    fun getRoleId(): String? {
        return ComboInternal.accountChannelInternal().getRoleId()
    }

    /**
     * 获取角色登陆后sever
     */
    fun getRegion(): String? {
        return ComboInternal.accountChannelInternal().getServerId()
    }

    /**
     * 获取url指定key的值
     */
    fun getUriQuery(uri: String?, key: String?): String? {
        // An empty or null uri returns an empty string rather than null, while a key that is not
        // in the query returns null.
        if (TextUtils.isEmpty(uri)) return ""
        val parse: Uri = Uri.parse(uri)
        return parse.getQueryParameter(key)
    }

    /**
     * 替换或添加值
     */
    fun replaceOrAddQuery(uri: String?, params: MutableMap<String, String?>?): String? {
        if (TextUtils.isEmpty(uri)) return ""
        val uriParse: Uri = Uri.parse(uri)
        val newUriBuilder: Uri.Builder = uriParse.buildUpon().clearQuery()
        val paramNames = uriParse.getQueryParameterNames()
        for (paramName in paramNames) {
            // A non-empty supplied value replaces the existing one, and an empty or null one keeps
            // the original. Either way the key is removed from the caller's map so it is not
            // appended again below. Example: ?a=1&b=2 with params {a=9, c=3} gives ?a=9&b=2&c=3.
            val value = if (params != null && params.containsKey(paramName)) {
                (if (!TextUtils.isEmpty(params[paramName])) params[paramName] else uriParse.getQueryParameter(paramName))
                    .also { params.remove(paramName) }
            } else {
                uriParse.getQueryParameter(paramName)
            }
            newUriBuilder.appendQueryParameter(paramName, value)
        }
        // What is left in params are new keys, and those with empty or null values are skipped.
        if (params != null) {
            for (entry in params.entries) {
                if (!TextUtils.isEmpty(entry.value)) newUriBuilder.appendQueryParameter(entry.key, entry.value)
            }
        }
        return newUriBuilder.build().toString()
    }

    /**
     * 添加通用参数
     */
    fun appendCommonQuery(uri: String?): String? {
        val params: MutableMap<String, String?> = LinkedHashMap()
        // The insertion order of this LinkedHashMap decides the order in which new keys are
        // appended.
        params["region"] = getRegion()
        params["bundle_id"] = SDKConfig.instance.activity.getApplicationInfo().packageName
        params["platform"] = "android"
        params["channel_id"] = SDKInfo.getChannelId().toString()
        return replaceOrAddQuery(uri, params)
    }


    //清除结尾的问号
    fun removeLastChar(url: String?): String? {
        var value = url
        if (value != null && value.endsWith("?")) {
            // Only one trailing question mark is removed, so "a??" becomes "a?".
            value = value.substring(0, value.length - 1)
        }
        return value
    }

    private val dateFormat = SimpleDateFormat("yyyyMMdd")

    /**
     * 获取今天已设置不再提醒的集合
     */
    fun getTodaySet(context: Context): MutableSet<String> {
        val todayDate = dateFormat.format(Date())
        val jsonMap = GsonUtils.toMaps<Any>(
            PreferenceTools.getString(context, "combo_sdk_pic_notice_no_interruptions", "no_interruptions")
        )
        // An empty or absent stored map yields a fresh empty set, and so does a map with no entry
        // for today.
        if (jsonMap.isNullOrEmpty()) return mutableSetOf()

        val values = jsonMap[todayDate] as List<String>? ?: return mutableSetOf()
        return values.toMutableSet()
    }

    /**
     * 保存今天的不再提醒集合
     */
    fun updateTodaySet(context: Context, data: MutableSet<String>) {
        val todayDate = dateFormat.format(Date())
        // Writing a map that holds only today's key discards the entries saved for earlier days.
        val jsonMap = mapOf(todayDate to data)

        PreferenceTools.saveString(
            context, "combo_sdk_pic_notice_no_interruptions", "no_interruptions", GsonUtils.toString(jsonMap)
        )
    }

    /**
     * Builds roleId_serverId_id; for example role 12, server 3 and id 7 give "12_3_7".
     */
    fun getPicShowValue(id: Int): String {
        return ComboInternal.accountChannelInternal().roleId + "_" +
                ComboInternal.accountChannelInternal().serverId + "_" + id
    }
}
