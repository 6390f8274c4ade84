/*
 * The agreement dialog is built at creation from the launching Intent's extras and a creater
 * picked by orientation, then centered on a full-screen dimmed FrameLayout. The activity registers
 * itself as handler.showActivity for as long as it lives, so the handler can reach the open
 * screen. Accept is passed to the handler, then to handler.callback, and then the screen finishes;
 * refuse goes to the handler alone before finishing.
 */
package com.landaRen.sdk.userpermission.internal

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.landaRen.sdk.userpermission.internal.view.BaseUACreater
import com.landaRen.sdk.userpermission.internal.view.UALandscapeCreater
import com.landaRen.sdk.userpermission.internal.view.UAPortraitCreater

/**
 * The agreement screen [UserAgreementHandler.load] opens: the protocol from the Intent, laid out
 * for the screen's orientation, over a dimmed background. The user's answer is stored through the
 * handler and told to the load's [LoadCallback]; either answer closes the screen.
 */
class UserAgreementActivity : Activity() {

    private val handler = UserAgreementHandler.instance

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler.showActivity = this

        val metrics = resources.displayMetrics
        val landscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val creater: BaseUACreater = if (landscape) UALandscapeCreater() else UAPortraitCreater()
        // Portrait scales by the dialog's width, landscape by its height.
        creater.width = (metrics.widthPixels * if (landscape) 0.7f else 0.9f).toInt()
        creater.height = (metrics.heightPixels * if (landscape) 0.9f else 0.7f).toInt()
        // Missing type or protocol extras become empty strings, while a missing privacy extra
        // stays null.
        creater.type = intent.getStringExtra("type") ?: ""
        creater.userPermissionStr = intent.getStringExtra(UserAgreementHandler.NAME) ?: ""
        creater.privacyStr = intent.getStringExtra("privacy")
        creater.isUpdate = intent.getBooleanExtra("update_major", false)
        creater.onlyAccept = intent.getBooleanExtra("only_accept", false)
        creater.listener = object : BaseUACreater.Listener {
            override fun onAccept() {
                handler.onAccept()
                handler.callback?.onAccept()
                finish()
            }

            override fun onRefuse() {
                handler.onRefuse()
                finish()
            }
        }

        val root = FrameLayout(this)
        root.setBackgroundColor(DIM)
        val dialog = creater.create(this)
        // Only the width is fixed; the height wraps the content, and the dialog sits centered over
        // the dim.
        dialog.layoutParams = FrameLayout.LayoutParams(
            creater.width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
        )
        root.addView(dialog)
        setContentView(root)
    }

    /** The screen waits for an answer: back does not close it. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        // Cleared only when it still points here, so a newer screen that registered itself
        // meanwhile stays registered.
        if (handler.showActivity === this) {
            handler.showActivity = null
        }
        super.onDestroy()
    }

    private companion object {
        val DIM = Color.argb(0x99, 0, 0, 0)
    }
}
