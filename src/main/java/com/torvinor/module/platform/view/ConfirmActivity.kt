/*
 * Puts RealNameTipsLayout on the SdkActivity and sends its left and right clicks to the
 * "Common.Confirm" elements as invocations with an empty JSON object.
 */
package com.torvinor.module.platform.view

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity
import com.landaRen.sdk.platform.module.realname.view.RealNameTipsLayout
import org.json.JSONObject

/**
 * The SDK's screen for "Common.Confirm" (a model run in SdkActivity): the notice and the left and
 * right buttons of RealNameTipsLayout, which take their texts from the UI's elements; the buttons
 * fire their elements' invocations and back goes to the UI's event.
 */
class ConfirmActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseInterfaceActivity(CONFIRM, sdkActivity) {

    init {
        val layout = RealNameTipsLayout(sdkActivity)
        layout.setAction(object : RealNameTipsLayout.Action {
            override fun onLeftClick() {
                // Looked up at click time, so a missing element throws only when its button is
                // tapped, not when the screen opens.
                findElementById("$CONFIRM.LeftButton")!!.invocation(JSONObject(), null)
            }

            override fun onRightClick() {
                findElementById("$CONFIRM.RightButton")!!.invocation(JSONObject(), null)
            }
        })
        sdkActivity.setContentView(layout)
    }

    private companion object {
        const val CONFIRM = "Common.Confirm"
    }
}
