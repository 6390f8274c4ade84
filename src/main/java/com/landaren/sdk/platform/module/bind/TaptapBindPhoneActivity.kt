/*
 * Shows a phone-binding layout, reads optional mac_key and kid extras from the intent, and
 * forwards the layout's enter-game and captcha actions to the presenter along with those values.
 * The presenter calls getCaptchaSuccess to start the layout's countdown.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import android.view.View

import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.bind.view.BindPhoneLayout

class TaptapBindPhoneActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<TaptapBindPhonePresenter>(sdkActivity, intent) {
    private val layout: BindPhoneLayout
    /**
     * Both start as empty strings and are replaced only by non-empty intent extras, so a missing
     * or empty extra leaves them empty rather than null.
     */
    private var macKey: String? = ""
    private var kid: String? = ""
    override fun getPresenter(): TaptapBindPhonePresenter {
        return TaptapBindPhonePresenter(this)
    }

    init {
        layout = BindPhoneLayout(
            sdkActivity,
            MDKTools.getString("taptap_tips_phone_bind"),
            false,
            false,
            MDKTools.getString("enter_game")
        )
        // The layout is set as content and the reveal is traced as soon as the screen is
        // constructed, before the extras are read.
        sdkActivity.setContentView(layout)
        MDKTracker.trace(MDKTracker.BIND_REVEAL)
        if (intent.hasExtra("mac_key")) {
            val macKeyTmp = intent.getStringExtra("mac_key")
            if (!TextUtils.isEmpty(macKeyTmp)) {
                macKey = macKeyTmp
            }
        }
        if (intent.hasExtra("kid")) {
            val kidTmp = intent.getStringExtra("kid")
            if (!TextUtils.isEmpty(kidTmp)) {
                kid = kidTmp
            }
        }
        layout.setListener(object : BindPhoneLayout.ActionListener {
            // mobile 是手机号 captcha 是验证码
            override fun onEnterGame(mobile: String?, captcha: String?) {
                // The phone number and captcha typed in the layout are sent together with the mac
                // key and kid taken from the intent.
                mPresenter.taptapBind(mobile, captcha, macKey, kid)
            }

            override fun onCaptcha(mobile: String?) {
                mPresenter.getCaptcha(mobile)
            }
        })
        layout.setCloseOnClickListener(View.OnClickListener {
            // Closing first calls onBackPressed with false, then finishes the hosting SDK
            // activity.
            onBackPressed(false)
            mSdkActivity.finish()
        })
    }

    fun getCaptchaSuccess() {
        layout.startTiming()
    }
}
