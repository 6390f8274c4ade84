/*
 * Shows a one-button notice for a rejected token. Once it is confirmed, the caller's action runs
 * and then the game is told to log out.
 */
package com.torvinor.module.platform

import android.app.Activity
import android.text.TextUtils
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTipsDialog

/**
 * What follows a login token the server no longer accepts: the user is told (the server's
 * message, or the re-login text) in a dialog that only its button closes; the button runs the
 * caller's action and tells the game "login_notify_logout", so that it logs in again.
 */
object TokenInvalidAction {

    fun invoke(activity: Activity?, message: String?, action: (() -> Unit)?) {
        // A null or "" message falls back to the text under "combo_re_login".
        val text = if (TextUtils.isEmpty(message)) PlatformTools.getString("combo_re_login") else message
        if (activity == null || activity.isFinishing) {
            // No screen to ask on: go straight to the outcome.
            logout(text, action)
            return
        }
        val dialog = EnsureTipsDialog(activity, text, PlatformTools.getString("combo_platform_ensure"))
        dialog.setEnsureListener {
            dialog.dismiss()
            logout(text, action)
        }
        // Back and outside touches can't close it, so the button is the only way to the logout
        // notice.
        dialog.setCancelable(false)
        dialog.show()
    }

    private fun logout(message: String?, action: (() -> Unit)?) {
        // The action runs before the game hears of the logout.
        action?.invoke()
        CallbackManager.instance.callNotifyResult("login_notify_logout", 0, message)
    }
}
