/*
 * Shows the email entry screen for binding an account and runs a Geetest check when the presenter
 * asks for one. Both the next button and the input's finish action send the email to checkEmail.
 * When the presenter calls startMMT with type 1, the Gee JSON is kept and the flow is started.
 * onSuccess then resubmits the email with the mmt_key and the three Geetest fields. The activity
 * registers with GeeManager on creation and removes itself in onDestroy.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.GeeManager
import com.landaRen.sdk.platform.config.GeeSubscriber
import com.landaRen.sdk.platform.module.bind.view.BindEmailLayout
import org.json.JSONObject

class BindEmailActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<BindEmailPresenter>(sdkActivity), GeeSubscriber {


  private var mLayout: BindEmailLayout
  /**
   * Set only by startMMT with type 1; getGeeKey and onSuccess read it afterwards.
   */
  private var geeJson: JSONObject? = null

  init {
    mLayout = BindEmailLayout(sdkActivity, BindEmailLayout.TYPE_EMAIL)
    MDKTools.analysisReport("guest_email_show")
    sdkActivity.setContentView(mLayout)
    val username = intent.getStringExtra("username")
    if (!TextUtils.isEmpty(username)) {
      mLayout.emailInput?.setText(username)
    }
    mLayout.setMainStyleListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        MDKTools.analysisReport("bind_mail_next_click")
        mPresenter.checkEmail(mLayout.emailInput?.text)
      }
    })

    mLayout.action = (object : BindEmailLayout.Action {
      override fun inputFinish(text: String?) {
        MDKTools.analysisReport("bind_mail_next_click")
        mPresenter.checkEmail(text)
      }

      override fun sendCode() {
      }
    })

    // GeeManager is configured before this activity subscribes, so later flows report back through
    // getGeeKey and onSuccess.
    GeeManager.getInstance()
        .configGee(mSdkActivity)
    GeeManager.getInstance()
        .add(this)

    // Closing finishes the host activity and reports the bind as failed.
    mLayout.setCloseOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        mSdkActivity.finish()
        BindManager.instance
            .callbackFailed()
      }
    })
  }

  override fun getPresenter(): BindEmailPresenter = BindEmailPresenter(this)

  override fun getBackModel(): String = "com.landaRen.sdk.platform.module.bind.GuestBindPhoneActivity"



  fun startMMT(
    type: Int,
    gee: JSONObject? = null,
    ali: String = ""
  ) {
    if (type == 1) {
      geeJson = gee
      GeeManager.getInstance().startFlow()
    }
  }

  override fun getGeeKey(): JSONObject {
    return geeJson!!
  }

  override fun onSuccess(result: String?) {
    // An empty result is ignored; otherwise the result must contain all three geetest_ fields, or
    // getString throws.
    if (TextUtils.isEmpty(result)) return
    val jsonObject = JSONObject(result!!)
    GeeManager.getInstance().showSuccessDialog()
    mPresenter.checkEmail(
        mLayout.emailInput?.text,
        geeJson?.getString("mmt_key")!!, jsonObject.getString("geetest_challenge"),
        jsonObject.getString("geetest_validate"), jsonObject.getString("geetest_seccode")
    )
  }

  override fun onConfigurationChanged(newConfig: Configuration?) {
    GeeManager.getInstance().onConfigurationChanged()
  }

  override fun onDestroy() {
    super.onDestroy()
    GeeManager.getInstance().onDestroy(this)
  }

}
