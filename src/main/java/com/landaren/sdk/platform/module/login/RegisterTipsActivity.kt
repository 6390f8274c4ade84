/*
 * Shows a tips screen before registration, with its message and follow-up chosen by the intent's
 * "type" extra: 2 means e-mail and any other value means phone. The activity builds a
 * RealNameTipsLayout and sets it as the content view. It then registers itself as that layout's
 * click handler, so the two buttons land in onLeftClick and onRightClick.
 */
package com.landaRen.sdk.platform.module.login

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.realname.view.RealNameTipsLayout
import com.landaRen.sdk.platform.module.register.RegisterManager

class RegisterTipsActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity),
    RealNameTipsLayout.Action {
    private var mLayout: RealNameTipsLayout? = null
    private var type = 1

    init {
        val content = MDKTools.getString("phone_register_tips")
        // A missing "type" extra gives 1, which is handled like every value other than 2: the
        // phone message and phone registration.
        type = intent.getIntExtra("type", 1)
        val phoneMsg = if (type == 2) {
            MDKTools.getString("email_register_tips")
        } else {
            content
        }
        mLayout = RealNameTipsLayout(
            sdkActivity,
            phoneMsg,
            MDKTools.getString("re_register"),
            MDKTools.getString("go_register")
        )
        sdkActivity.setContentView(mLayout)
        mLayout?.setAction(this)
    }

    /**
     * The left button only closes the screen and starts no registration.
     */
    override fun onLeftClick() {
        sdkActivity.finish()
    }

    override fun onRightClick() {
        sdkActivity.finish()
        // This runs after finish(), so registration starts once this screen has been asked to
        // close: the e-mail tip (type 2) leads to e-mail registration, any other to phone.
        if (type == 2) RegisterManager.getInstance().emailRegister(sdkActivity, true) else RegisterManager.getInstance().phoneRegister(sdkActivity)
    }
}
