/*
 * Shows the phone-binding screen and routes its actions to BindSafePhonePresenter, passing along
 * the uid and token read from the launching intent. Entering the game asks the presenter to bind,
 * and requesting a captcha asks it for one. Both the close and back buttons report failure through
 * BindManager's bindSafePhoneCallback before finishing the host SdkActivity.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.view.View
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.bind.view.BindPhoneLayout

class BindSafePhoneActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<BindSafePhonePresenter>(sdkActivity) {
    val mLayout: BindPhoneLayout = BindPhoneLayout(sdkActivity, MDKTools.getString("login_bind_mobile"), true, false, MDKTools.getString("enter_game"))

    init {
        MDKTracker.traceVerify(2, 8)
        // Either extra may be null. The values are passed on unchecked, and the listener below
        // captures them for every later request.
        val uid = intent.getStringExtra("uid")
        val token = intent.getStringExtra("token")

        sdkActivity.setContentView(mLayout)
        mLayout.setListener(object : BindPhoneLayout.ActionListener {
            override fun onEnterGame(mobile: String?, captcha: String?) {
                // Only uid is passed here. The ticket that bind also needs comes from an earlier
                // captcha request and is held in the presenter.
                mPresenter.bind(mobile, captcha, uid)
            }

            override fun onCaptcha(mobile: String?) {
                mPresenter.getCaptcha(mobile, uid, token)
            }

        })
        mLayout.setCloseOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                BindManager.instance.bindSafePhoneCallback?.onFailed()
                mSdkActivity.finish()
            }
        })

        mLayout.setBackOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                BindManager.instance.bindSafePhoneCallback?.onFailed()
                mSdkActivity.finish()
            }
        })
    }

    override fun getPresenter(): BindSafePhonePresenter {
        return BindSafePhonePresenter(this)
    }

}
