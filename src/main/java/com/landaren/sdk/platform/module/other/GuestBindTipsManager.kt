/*
 * Shows a guest-account alert in one of two modes: a bind prompt whose confirm button starts a
 * guest login, or a limit notice whose confirm only closes it. show registers a UI event under
 * "Common.Alert" with ReplaceableUIManager, with a GuestBindTipsPresenter as its presenter, then
 * passes the text, button label and click handler to CommonUIManager.showAlertUI. destroy closes
 * that same interface id; the close button, back press and limit-mode confirm all end there. One
 * shared instance is created by a nested holder object.
 */
package com.landaRen.sdk.platform.module.other

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.view.AlertActivity
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ReplaceableUIManager

import org.json.JSONObject

class GuestBindTipsManager private constructor() {
    fun show(isBindTips: Boolean, notice: String?) {
        // A new event is built and registered on each call before the alert is shown, so the
        // confirm handler below uses this call's presenter.
        val guestBindTipsEvent = object :
            BaseActivityComboUIEvent<GuestBindTipsPresenter>("Common.Alert") {
            override fun getLifecyclePresenter(): GuestBindTipsPresenter {
                return GuestBindTipsPresenter(interfaceId)
            }

            override fun show() {
                val context = ComboApplication.getCurrentActivity()
                val intent = Intent(
                    context,
                    AlertActivity::class.java)
                // NEW_TASK lets the start succeed from a non-Activity context; CLEAR_TOP reuses an
                // AlertActivity already in the task and finishes any activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                this.startActivity(context, intent)
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }

        }
        ReplaceableUIManager.registerDefaultInterfaceImpl(guestBindTipsEvent)
        val alertAction = object : CommonUIManager.IAlertAction {
            override fun onCloseButtonClick(jsonData: JSONObject?, callback: INormalCallback?) {
                // Only the bind prompt stores true under "login_status" before closing; the limit
                // notice stores nothing.
                if (isBindTips) {
                    PreferenceTools.saveBoolean(
                        MDKConfig.getInstance().activity,
                        "login_status",
                        true
                    )
                }
                destroy()
            }

            override fun onConfirmButtonClick(jsonData: JSONObject?, callback: INormalCallback?) {
                if (isBindTips) {
                    // In bind mode the alert is not closed here; GuestBindTipsPresenter closes it
                    // once the request finishes.
                    guestBindTipsEvent.lifecyclePresenter.guestLogin()
                } else {
                    destroy()
                }
            }

            override fun onBackPressed() {
                destroy()
            }
        }
        val tips: String
        val button: String
        if (isBindTips) {
            //游客账号校验
            MDKTools.analysisReport("guest_verify")
            tips = MDKTools.getString("tips_bind_account")
            button = MDKTools.getString("fast_game")
        } else {
            //游客账号通知
            MDKTools.analysisReport("guest_limit")
            tips = MDKTools.getString("tips_exprience_full")
            button = MDKTools.getString("tips_ok")
        }
        // A null or empty notice falls back to the mode's default text, so the !! is reached only
        // when notice has content.
        val publicTips: String = if (TextUtils.isEmpty(notice)) tips else notice!!
        CommonUIManager.showAlertUI(publicTips, button, true, alertAction)
    }

    fun destroy() {
        // Uses the same id the event was registered with in show.
        ReplaceableUIManager.closeUserInterface("Common.Alert")
    }

    companion object {
        /**
         * Always returns the single object created by the holder's initializer.
         */
        val instance: GuestBindTipsManager = GuestBindTipsHolder.holder
    }

    object GuestBindTipsHolder {
        val holder = GuestBindTipsManager()
    }

}
