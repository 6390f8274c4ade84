/*
 * Routes the game's push calls and the platform's enter-game notice to the push service. The
 * single instance keeps only aliasType, read from the dev params. Every call is passed to
 * PushImpl's shared instance through its PushTemp type, so all state about queued operations lives
 * there.
 */
package com.torvinor.module.push

import android.app.Application
import com.torvinor.framework.base.BaseModule
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.push.impl.PushImpl
import org.json.JSONException
import org.json.JSONObject

/**
 * The push module: the game's "push_*" calls go to [PushImpl], and the platform module tells it
 * (moduleCall "enter_game") when a role enters the game.
 */
class PushModule private constructor() : BaseModule() {

    companion object {
        val instance = PushModule()
    }

    /**
     * How a role's alias is set when it enters the game: 0 not at all, 1 by this client (the role
     * id), 2 by the server. From the dev params' "alias_type".
     */
    var aliasType: Int = 0
        private set

    /**
     * Read on each access, so every call reaches the same PushImpl instance that
     * PushMessageReceiver replies through.
     */
    private val temp: PushTemp
        get() = PushImpl.instance

    override fun appOnCreate(app: Application) {
        temp.appOnCreate(app)
    }

    override fun setDevParams(params: String) {
        try {
            // A params text that fails to parse leaves aliasType as it was. A missing key, or a
            // value that is not a number, sets it to 0.
            aliasType = JSONObject(params).optInt("alias_type", 0)
        } catch (e: JSONException) {
            ComboLog.w(e)
        }
    }

    override fun invoke(funcName: String, params: String?) {
        ComboLog.i("invoke funcName $funcName params $params")
        // Unknown function names match no branch, so nothing happens and the game gets no callback
        // for them.
        when (funcName) {
            "push_set_alias" -> temp.setAlias(params)
            "push_delete_alias" -> temp.deleteAlias(params)
            "push_set_tags" -> temp.setTags(params)
            "push_add_tags" -> temp.addTags(params)
            "push_delete_tags" -> temp.deleteTags(params)
            "push_clean_tags" -> temp.cleanTags(params)
            "push_get_all_tags" -> temp.getAllTags(params)
            "push_check_tag_bind_state" -> temp.checkTagBindState(params)
            "push_add_local_notification" -> temp.addLocalNotification(params)
            "push_remove_local_notification" -> temp.removeLocalNotification(params)
            "push_clear_local_notifications" -> temp.clearLocalNotifications(params)
        }
    }

    override fun moduleCall(fromModuleName: String, funcName: String, params: String?) {
        // Only enter_game is acted on; fromModuleName and params are not read.
        if (funcName == "enter_game") {
            temp.enterGame()
        }
    }
}
