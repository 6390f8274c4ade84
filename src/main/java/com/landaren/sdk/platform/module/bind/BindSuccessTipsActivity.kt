/*
 * Shows a bind-success tip built from the phone number in the intent. When the user confirms or
 * closes, it hands guest_id, aid and token back through BindManager.callback. Missing extras
 * become empty strings.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.other.view.GuestBindTipsLayout

class BindSuccessTipsActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseActivity(sdkActivity) {
    val mLayout = GuestBindTipsLayout(sdkActivity)
    var guestId = ""
    var aid = ""
    var token = ""

    init {
        guestId = intent.getStringExtra("guest_id") ?: ""
        aid = intent.getStringExtra("aid") ?: ""
        token = intent.getStringExtra("token") ?: ""
        sdkActivity.setContentView(mLayout)

        val text = String.format(
            MDKTools.getString("tips_bind_success"),
            intent.getStringExtra("phone")
        )
        mLayout.setTipsText(text)
        mLayout.setButtonText(MDKTools.getString("tips_ok"))
        mLayout.setClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mSdkActivity.finish()
                // The confirm button finishes first and then calls back, while close does the
                // reverse.
                BindManager.instance.callback(guestId, aid, token)
            }

        })

        mLayout.setCloseListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                BindManager.instance.callback(guestId, aid, token)
                mSdkActivity.finish()
            }
        })
    }

    /**
     * Always returns true, marking every back press as intercepted. The callback is reached only
     * through the two listeners above.
     */
    override fun interceptBackPressed(): Boolean {
        return true
    }
}
