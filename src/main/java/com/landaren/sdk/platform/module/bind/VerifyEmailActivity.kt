/*
 * Builds the email-verification screen from the intent's uid, token and email extras. It wires the
 * layout's captcha and enter-game actions to the presenter, and both close and back report failure
 * to BindManager's verifyEmailCallback and then finish the host activity.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.view.View
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.module.bind.view.VerifyEmailLayout

class VerifyEmailActivity(sdkActivity: SdkActivity, intent: Intent)
  : BaseMvpActivity<VerifyEmailPresenter>(sdkActivity) {

  var mLayout: VerifyEmailLayout? = null

  init {
    // Extras are read once here; uid and token are reused for every captcha request the layout
    // triggers.
    val uid = intent.getStringExtra("uid")
    val token = intent.getStringExtra("token")
    val email = intent.getStringExtra("email")
    MDKTracker.traceVerify(2, 1)
    // A missing email extra is shown as an empty string.
    mLayout = VerifyEmailLayout(sdkActivity, email ?: "", true)
    sdkActivity.setContentView(mLayout)
    mLayout?.setListener(object : VerifyEmailLayout.ActionListener {
      override fun onCaptcha() {
        mPresenter.getCaptcha(uid, token)
      }

      override fun onEnterGame(captcha : String?) {
        mPresenter.verify(captcha)
      }
    })

    mLayout?.setCloseOnClickListener(object : View.OnClickListener{
      override fun onClick(v: View?) {
        // When no callback is set, the screen just finishes.
        BindManager.instance.verifyEmailCallback?.onFailed()
        mSdkActivity.finish()
      }
    })

    mLayout?.setBackOnClickListener(object : View.OnClickListener{
      override fun onClick(v: View?) {
        BindManager.instance.verifyEmailCallback?.onFailed()
        mSdkActivity.finish()
      }
    })
  }

  /**
   * Returns a new presenter bound to this activity on each call.
   */
  override fun getPresenter(): VerifyEmailPresenter {
    return VerifyEmailPresenter(this)
  }


}
