/*
 * Shows the email binding layout in its double-password form with a fixed notice line. Back
 * navigation targets BindEmailActivity by its class name.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.module.bind.view.BindEmailLayout

class BindEmailDoublePwdActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<BindEmailDoublePwdPresenter>(sdkActivity) {


  private val mLayout: BindEmailLayout = BindEmailLayout(sdkActivity, BindEmailLayout.TYPE_EMAIL_DOUBLE_PASSWORD, true, false)

  /**
   * Each call creates a new presenter bound to this view.
   */
  override fun getPresenter(): BindEmailDoublePwdPresenter = BindEmailDoublePwdPresenter(this)

  override fun getBackModel(): String = "com.landaRen.sdk.platform.module.bind.BindEmailActivity"

  init {
    sdkActivity.setContentView(mLayout)
    mLayout.setNoticeText("您正在绑定的邮箱账号：user@mail.example")
  }
}
