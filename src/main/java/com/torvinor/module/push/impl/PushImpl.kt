/*
 * Bridges the framework's push requests to the JPush SDK. appOnCreate has to run first, because it
 * stores the Context that the other calls use. Alias calls go through reportAlias or
 * serverDelAlias and report their outcome through callback as a result JSON. Tag calls pass the
 * shared sequence counter to JPush, and tagQueue records the callback name for that number.
 * Local-notification calls turn a JSON string into a map and build a JPushLocalNotification from
 * it.
 */
package com.torvinor.module.push.impl

import android.content.Context
import android.text.TextUtils
import cn.jiguang.api.JCoreInterface
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.data.JPushLocalNotification
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.push.PushModule
import com.torvinor.module.push.PushTemp
import com.torvinor.module.push.PushUtils
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Singleton: the constructor is private, and the single instance is created inside PushHolder.
 */
class PushImpl private constructor() : PushTemp() {

    private lateinit var context: Context;
    /**
     * Keyed by the sequence number handed to JPush, with the callback name as the value, so a tag
     * result can be looked up by its number.
     */
    val tagQueue = ConcurrentHashMap<Int, String>()


    companion object {
        var instance: PushImpl = PushHolder.holder
    }

    private object PushHolder {
        val holder = PushImpl()
    }

    /**
     * 分配自增的TagsSequence值
     */
    @Volatile
    var sequence: Int = 0;

    /**
     * context is lateinit, so any method that reads it before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun appOnCreate(context: Context) {
        this.context = context
        // 关闭JCore拉起Service的行为
        JCoreInterface.setWakeEnable(context, false)
        JPushInterface.setDebugMode(false)
        JPushInterface.init(context)
    }

    /**
     * Sends the registration ID and the alias to reportAlias; on failure, callback gets code -201
     * together with the alias.
     */
    override fun setAlias(params: String?) {
        // 上报服务端
        reportAlias(JPushInterface.getRegistrationID(context), params) {
            if (it) {
                callback(
                    "push_set_alias",
                    getResultJson(data = hashMapOf("alias" to params))
                )
            } else {
                callback(
                    "push_set_alias",
                    getResultJson(-201, "设置alias失败", hashMapOf("alias" to params))
                )
            }
        }
    }

    /**
     * Same pattern as setAlias, but removes the alias on the server side through serverDelAlias.
     */
    override fun deleteAlias(params: String?) {
        // 删除服务端的别名
        serverDelAlias(JPushInterface.getRegistrationID(context), params) {
            if (it) {
                callback(
                    "push_delete_alias",
                    getResultJson(data = hashMapOf("alias" to params))
                )
            } else {
                callback(
                    "push_delete_alias",
                    getResultJson(-201, "删除alias失败", hashMapOf("alias" to params))
                )
            }
        }
    }

    override fun setTags(params: String?) {
        JPushInterface.setTags(context, sequence, parseTags(params))
        // JPush gets the current value and tagQueue stores the name under that same value before
        // the increment; for example, sequence 3 gives tagQueue[3] and leaves sequence at 4.
        tagQueue[sequence++] = "push_set_tags"
    }

    override fun addTags(params: String?) {
        JPushInterface.addTags(context, sequence, parseTags(params))
        tagQueue[sequence++] = "push_add_tags"
    }

    override fun deleteTags(params: String?) {
        JPushInterface.deleteTags(context, sequence, parseTags(params))
        tagQueue[sequence++] = "push_delete_tags"
    }

    /**
     * params is ignored, because clearing takes no tag list.
     */
    override fun cleanTags(params: String?) {
        JPushInterface.cleanTags(context, sequence)
        tagQueue[sequence++] = "push_clean_tags"
    }

    override fun getAllTags(params: String?) {
        JPushInterface.getAllTags(context, sequence)
        tagQueue[sequence++] = "push_get_all_tags"
    }

    override fun checkTagBindState(params: String?) {
        JPushInterface.checkTagBindState(context, sequence, params)
        tagQueue[sequence++] = "push_check_tag_bind_state"
    }

    /**
     * aliasType 0 does nothing. Type 1 sets the role ID as the JPush alias and uses up a sequence
     * number without a tagQueue entry. Type 2 reports only the registration ID and ignores the
     * result; any other value does nothing.
     */
    override fun enterGame() {
        if (PushModule.instance.aliasType == 0) {
            ComboLog.i("need not auto set alias on enter game")
            return
        }

        if (PushModule.instance.aliasType == 1) {
            JPushInterface.setAlias(context, sequence++, PushUtils.getRoleId())
            ComboLog.i("auto set alias by client")
            return
        }

        if (PushModule.instance.aliasType == 2) {
            ComboLog.i("auto set alias by server")
            reportAlias(JPushInterface.getRegistrationID(SDKConfig.instance.activity.application)) {
            }
        }
    }

    /**
     * Both notification_id and time must be present; a map from unparsable JSON is empty, so it is
     * rejected here.
     */
    override fun addLocalNotification(params: String?) {
        val json = json2Map(params)

        if (!json.keys.contains("notification_id") || !json.keys.contains("time")) {
            ComboLog.w("notification id is null or time is null")
            return
        }

        val data = JPushLocalNotification()
        data.builderId = 1
        // 设置通知内容
        data.content = json["content"]?.toString() ?: ""
        // 设置通知标题
        data.title = json["title"]?.toString() ?: ""
        // 通知notificationId用于标识唯一通知
        data.notificationId = parseLong(json["notification_id"].toString())
        // 设置通知触发时间
        data.broadcastTime = parseLong(json["time"].toString()) * 1000
        // A non-empty ext is wrapped in a JSON object with local_tag set to true; otherwise the
        // extras are an empty object.
        data.extras = if (!TextUtils.isEmpty(json["ext"]?.toString())) JSONObject().apply {
            put("mihoyo_ext", json["ext"].toString())
            put("local_tag", true)
        }.toString() else "{}"
        JPushInterface.addLocalNotification(context, data)
    }


    override fun removeLocalNotification(params: String?) {
        if (TextUtils.isEmpty(params)) {
            ComboLog.w("remove local notification,but the params is null")
            return
        }
        // params must be numeric text, or parseLong throws.
        JPushInterface.removeLocalNotification(context, parseLong(params))
    }

    override fun clearLocalNotifications(params: String?) {
        JPushInterface.clearLocalNotifications(context)
    }

    fun callback(funcName: String?, params: String?) {
        FrameworkHandler.instance.callback(funcName, params)
    }

    /**
     * The LinkedHashSet keeps the input order and drops duplicate tags. Text that is not a JSON
     * array is logged and gives an empty set.
     */
    private fun parseTags(params: String?): MutableSet<String> {
        val tags: MutableSet<String> = LinkedHashSet()
        try {
            val jsonArray = JSONArray(params)
            val size = jsonArray.length()
            repeat(size) {
                val tag = jsonArray.optString(it)
                tags.add(tag)
            }
        } catch (e: JSONException) {
            ComboLog.w(e)
        }

        return tags
    }

    /**
     * 公用参数转MAP
     */
    private fun json2Map(params: String?): MutableMap<String, Any> {
        // Keeps the key order; a parse failure is swallowed and returns an empty map.
        val map: MutableMap<String, Any> = LinkedHashMap()
        try {
            val jsonObject = JSONObject(params)
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                map[key] = jsonObject.get(key)
            }
        } catch (ignored: JSONException) {
        }
        return map
    }

    /**
     * Null or empty input gives 1. Otherwise toLong is used, so text like "5.0" or "abc" throws
     * NumberFormatException.
     */
    private fun parseLong(params: String?): Long {
        if (TextUtils.isEmpty(params)) {
            return 1L
        } else {
            return params?.toLong() ?: 1
        }
    }

}
