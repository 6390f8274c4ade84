/*
 * Decides per user whether the user agreement screen must be shown, launches it, and records the
 * user's answer. init stores the app parameters and the application context. getConfig loads
 * localized strings and a game resource map from assets. load asks the server for the protocol,
 * compares it with the copy cached in preferences for that user, then either reports acceptance or
 * starts UserAgreementActivity. getProtocol replaces the shared entity field on every request, and
 * onAccept/onRefuse save that same entity, so they act on whatever the last request produced.
 */
package com.landaRen.sdk.userpermission.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.userpermission.internal.constants.H
import com.landaRen.sdk.userpermission.internal.entity.GetProtocolEntity
import com.landaRen.sdk.userpermission.internal.entity.ProtocolEntity
import com.landaRen.sdk.userpermission.internal.entity.ReqGetProtocolEntity
import com.landaRen.sdk.userpermission.internal.utils.UPTools
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.Tools
import java.io.IOException

class UserAgreementHandler private constructor() {
    private object Holder {
        val holder = UserAgreementHandler()
    }

    /**
     * Localized text, replaced as a whole by onParseS/parseS; getString falls back to the key when
     * an entry is absent.
     */
    var strings: Map<String, String> = HashMap()

    /**
     * When true, load reports acceptance at once, with no network request and no screen.
     */
    var accept = false

    var callback: LoadCallback? = null
    var context: Context? = null
    var showActivity: Activity? = null
    var entity: ProtocolEntity? = null
    var initCallback: InitCallback? = null
    var isFirst = false

    /**
     * Set by getProtocol when there is no cached protocol or the server's major exceeds the cached
     * one; cleared after the screen is launched, and by refuse() when the stored protocol is
     * unaccepted.
     */
    var isMajorUpdata = false
    /**
     * Set true by getProtocol when the cached protocol's language differs from the current
     * language, and reset to false when it matches.
     */
    var refuse = false
    var appid: String? = ""
    var language: String? = ""
    var channelId: String? = ""
    var channelVersion: String? = ""
    var userId: String? = ""
    var isOpen = true
    var gameResource: MutableMap<String, String> = LinkedHashMap()
    var type: String? = ""

    fun init(
            context: Context?,
            appid: String?,
            language: String?,
            channelId: String?,
            type: String?,
            channelVersion: String?,
            callback: InitCallback?
    ) {
        // Only the application context is kept, so the long-lived singleton holds no Activity;
        // this is why load adds FLAG_ACTIVITY_NEW_TASK.
        this.context = context?.applicationContext
        this.type = type
        this.appid = appid
        this.language = language
        this.channelId = channelId
        this.channelVersion = channelVersion
        this.initCallback = callback
    }

    fun load(
            onlyShowAccept: Boolean,
            userId: String,
            callback: LoadCallback?,
            isUAFirst: Boolean,
            alwaysShow: Boolean
    ) {
        this.userId = userId
        if (accept) {
            LogUtils.d("通过自动化测试，关闭了用户协议")
            callback?.onAccept()
            return
        }

        // Example: the cached protocol is accepted and the server reports it unmodified, so
        // isMajorUpdata is false and onAccept fires. If the server sends major 2 against a cached
        // 1, isMajorUpdata becomes true and the screen opens.
        getProtocol(userId) {
            // Show only when not refused, enabled, and a major update or not yet accepted
            var isNeedOpen = alwaysShow
            if (!alwaysShow) {
                if (this.refuse() || !isOpen || entity == null) {
                    isNeedOpen = false
                } else if (isMajorUpdata) {
                    isNeedOpen = true
                } else if (!entity!!.isAccept) {
                    isNeedOpen = true
                }

                if (!isNeedOpen) {
                    callback?.onAccept()
                    return@getProtocol
                }
            }

            // With alwaysShow the checks above are skipped, so a null entity, as left by a failed
            // request, still ends in onAccept instead of an empty screen.
            if (entity == null) {
                callback?.onAccept()
                return@getProtocol
            }

            // Kept on the singleton, replacing any callback from an earlier load.
            this.callback = callback
            val intent = Intent(context, UserAgreementActivity::class.java)
            if (!TextUtils.isEmpty(type)) {
                intent.putExtra("type", type)
            }
            if (entity != null) {
                if (entity?.userProto != null) {
                    intent.putExtra(NAME, entity?.userProto)
                }
                if (entity?.privProto != null) {
                    intent.putExtra("privacy", entity?.privProto)
                }
            }
            intent.putExtra("update_major", isMajorUpdata)
            intent.putExtra("only_accept", onlyShowAccept)
            intent.putExtra("is_ua_first", isUAFirst)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            context?.startActivity(intent)
            // Cleared after launch so a later load with no new major version does not pass
            // update_major as true.
            isMajorUpdata = false
            callback?.onShow()
        }
    }

    fun hide() {
        if (showActivity != null) {
            showActivity?.finish()
        }
    }

    fun setRegisterAccount(userId: String) {
        getProtocol(userId, false) {
            // A null result arrives only from the failure path; onUiSuccess returns without
            // calling onResult when the result is null.
            if (it == null) {
                return@getProtocol
            }
            // With no protocol in the response, the cached entity that getProtocol loaded for this
            // userId is marked accepted instead.
            if (it.protocol == null) {
                entity?.isAccept = true
                saveLocalMessage(userId, entity)
                return@getProtocol
            }
            it.protocol.isAccept = true

            saveLocalMessage(userId, it.protocol)
        }
    }

    fun getConfig(isOpen: Boolean) {
        // For language "en" the path is "sdk/s/en.json".
        val path = RES_PATH.format(language)
        // Because strings itself is passed, assets are read only while the map is empty; a later
        // call with a different language keeps the old strings.
        onParseS(path, strings)
        onParseGameResource()
        this.isOpen = isOpen
    }

    private fun getProtocol(userId: String, dealResult: Boolean = true, onResult: (entity: GetProtocolEntity?) -> Unit) {
        // Reloaded from preferences on each call, so in-memory state always follows the userId of
        // the latest request.
        entity = getLocalMessage(userId)

        if (entity == null) {
            isFirst = true
        }

        val request = ReqGetProtocolEntity(appid!!, language!!)
        // After a language change, versions 0/0 are sent so the server returns the full protocol
        // for the new language.
        if (entity != null && entity?.language != language) {
            request.setMajor(0)
            request.setMinimum(0)
        } else {
            request.setMajor(entity?.major ?: 0)
            request.setMinimum(entity?.minimum ?: 0)
            refuse = false
        }

        if (entity != null && entity?.language != language) {
            refuse = true
        }

        OkhttpHelper.get(
                H.base + "combo/granter/api/getProtocol",
                request.toMap(),
                H.getHeader(),
                object : SimpleCallback<GetProtocolEntity>() {
                    override fun onUiSuccess(result: GetProtocolEntity?) {
                        if (result == null) {
                            return
                        }

                        // Without dealResult the raw response goes to the caller and entity,
                        // isMajorUpdata and storage are left untouched.
                        if (!dealResult) {
                            onResult(result)
                            return
                        }

                        if (result.isModified) {
                            // Example: cached major 1 and server major 2 gives 1 > 0, so true;
                            // equal majors with only a changed minimum gives false.
                            this@UserAgreementHandler.isMajorUpdata =
                                    entity == null || result.protocol.major - entity!!.major > 0
                            // Acceptance carries over from the old copy. entity and
                            // result.protocol are now the same object, so the save below stores
                            // the copied flag.
                            val isAccept = entity?.isAccept
                            this@UserAgreementHandler.entity = result.protocol
                            this@UserAgreementHandler.entity?.isAccept = isAccept ?: false
                            saveLocalMessage(userId, result.protocol)
                            onResult(result)
                            return
                        }
                        this@UserAgreementHandler.isMajorUpdata = false
                        onResult(result)
                    }

                    override fun onUiFailure(code: Int, msg: String?) {
                        // Clearing entity makes load fall through to onAccept and turns
                        // onAccept/onRefuse into no-ops.
                        this@UserAgreementHandler.entity = null
                        onResult(null)
                    }
                })
    }

    /**
     * Saves under the userId of the last load; saveLocalMessage ignores a null entity.
     */
    fun onAccept() {
        entity?.isAccept = true
        saveLocalMessage(userId, entity)
    }

    fun onRefuse() {
        entity?.isAccept = false
        saveLocalMessage(userId, entity)
    }

    fun onParseS(path: String, reses: Map<String, String>?) {
        if (reses == null || reses.isEmpty()) {
            parseS(path, isSystem = false, stop = false)
        } else {
            strings = reses
        }
    }

    /**
     * Fallback chain: the requested file, then the system language from UPTools, then "en" if
     * H.isOS() or "zh-cn" otherwise. stop ends recursion after at most three reads. A null context
     * returns false without reading.
     */
    fun parseS(path: String, isSystem: Boolean, stop: Boolean): Boolean {
        return if (null != context) {
            try {
                val json = Tools.readByIs(context!!.assets.open(path))
                val data: Map<String, String> = GsonUtils.toMaps<String>(json)
                strings = data.toMap()
                // "sdk/s/" is 6 characters and ".json" is 5, so "sdk/s/zh-cn.json" yields "zh-cn".
                // The language then follows whichever file loaded, which affects later requests
                // and the cached-language comparison.
                language = path.substring(6, path.length - 5)
                true
            } catch (e: IOException) {
                LogUtils.w("load resource failed", e)
                if (stop) {
                    false
                } else {
                    if (isSystem) {
                        if (H.isOS()) {
                            parseS(RES_PATH.format("en"), isSystem = false, stop = true)
                        } else {
                            parseS(RES_PATH.format("zh-cn"), isSystem = false, stop = true)
                        }
                    } else {
                        parseS(RES_PATH.format(UPTools.getLanguage(context)), isSystem = true, stop = false)
                    }
                }
            }
        } else {
            false
        }
    }

    fun getString(key: String): String? {
        return if (strings.containsKey(key)) {
            strings[key]
        } else {
            key
        }
    }

    fun isBh3(): Boolean {
        return type == "bh3"
    }

    companion object {
        /**
         * The nested Holder object creates the instance on first access.
         */
        val instance = Holder.holder

        const val RES_PATH = "sdk/s/%s.json"
        const val NAME = "user_agreement"
        /**
         * Preference key is this prefix plus the userId, inside the preference file named by NAME.
         */
        const val LOCAL_KEY = "protocol_"
    }

    private fun onParseGameResource() {
        if (context == null) {
            LogUtils.e("context is null")
            return
        }

        try {
            // On IOException the previous map stays in place.
            gameResource =
                    com.torvinor.support.base.Tools.getConfigMapJson(context!!, "config_ua.json").toMutableMap()
        } catch (e: IOException) {
        }
    }

    private fun getLocalMessage(userId: String): ProtocolEntity? {
        val info = PreferenceTools.getString(context, NAME, LOCAL_KEY + userId)
        return if (TextUtils.isEmpty(info)) {
            null
        } else {
            // Parses the JSON that saveLocalMessage writes with GsonUtils.toString.
            GsonUtils.toBean(info, ProtocolEntity::class.java)
        }
    }

    private fun saveLocalMessage(userId: String?, bean: ProtocolEntity?) {
        if (bean == null) {
            return
        }
        PreferenceTools.saveString(
                context,
                NAME,
                LOCAL_KEY + userId,
                GsonUtils.toString(bean)
        )
    }

    // Without a stored protocol the flag is returned as is; an unaccepted one also clears the major-update flag
    private fun refuse(): Boolean {
        if (entity == null) {
            return refuse
        }
        // For an accepted protocol the stored flag decides; after a language switch it is true, so
        // load does not show the screen.
        return if (entity?.isAccept == true) {
            refuse
        } else {
            isMajorUpdata = false
            false
        }
    }
}
