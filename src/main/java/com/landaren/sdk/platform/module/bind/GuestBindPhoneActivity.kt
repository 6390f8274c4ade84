/*
 * Shows the phone-binding screen for a guest account and forwards captcha and submit taps to
 * GuestBindPhonePresenter. When opened with from_model set to real_name, it prefills the phone
 * from the temp account and the code extra, then starts binding at once.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.bind.view.BindPhoneLayout

class GuestBindPhoneActivity(activity: SdkActivity, intent: Intent) :
    BaseMvpActivity<GuestBindPhonePresenter>(activity) {
    private val mLayout = BindPhoneLayout(activity)

    init {
        activity.setContentView(mLayout)
        // Only the real_name entry skips the guest_phone_show report, because that path binds
        // right away rather than waiting for input.
        if ("real_name" == intent.extras?.getString("from_model")) {
            mLayout.setPhoneAndCode(
                MDKConfig.getInstance().tempAccount.loginAccount,
                intent.extras?.getString("code")
            )
            mPresenter.startBinding()
        } else {
            MDKTools.analysisReport("guest_phone_show")
        }
        mLayout.setListener(object : BindPhoneLayout.ActionListener {
            override fun onCaptcha(mobile: String?) {
                MDKTools.analysisReport("bind_phone_sms_click")
                mPresenter.getCaptcha(mobile)
            }

            override fun onEnterGame(mobile: String?, captcha: String?) {
                MDKTools.analysisReport("bind_phone_entergame_click")
                mPresenter.login(mobile, captcha)
            }
        })
        // Closing with the button and pressing back both signal failure to BindManager, so whoever
        // waits on the bind gets an answer either way.
        mLayout.setCloseOnClickListener {
            BindManager.instance.callbackFailed()
            mSdkActivity.finish()
        }
    }

    override fun getPresenter(): GuestBindPhonePresenter {
        return GuestBindPhonePresenter(this)
    }

    override fun onBackPressed(clearTop: Boolean) {
        super.onBackPressed(clearTop)
        BindManager.instance.callbackFailed()
    }

    /**
     * Starts the layout's captcha countdown; meant to run only after a captcha request succeeds.
     */
    fun getCaptchaSuccess() {
        mLayout.startTiming()
    }
}
