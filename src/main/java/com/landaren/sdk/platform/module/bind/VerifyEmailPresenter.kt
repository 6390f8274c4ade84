/*
 * Drives an email verification step in the bind-mobile flow: getCaptcha asks the model for a
 * ticket, stores it, then runs a human-machine check and emails a code tied to that ticket. verify
 * later submits the typed code with the stored ticket, closes the host activity on success and
 * notifies BindManager's callback. Each request is added to compositeSubscription, and
 * MDKTracker.traceVerify records each stage with first argument 2.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaren.combo.support.ToastUtils

/**
 * 邮箱认证Presenter
 */
class VerifyEmailPresenter(activity: VerifyEmailActivity) :
  BaseMvpPresenter<VerifyEmailActivity, VerifyEmailModel>(activity, VerifyEmailModel()) {

  /**
   * Stays empty until a successful createTicket response, and verify refuses to submit while it is
   * empty.
   */
  private var ticket = ""

  /**
   * 获取存放captcha的ticket
   */
  fun getCaptcha(uid: String?, token: String?) {
    compositeSubscription.add(mModel.createTicket(uid, token).subscribe(object :
      ProgressSubscriber<TicketEntity>() {
      override fun call(t: TicketEntity?) {
        // A failed or null response leaves the ticket unchanged and sends no code.
        if (t?.isSuccess == true) {
          ticket = t.ticket
          sendCaptcha(t.ticket)
        }
      }

    }))
  }

  /**
   * 调用接口，发送验证码
   */
  private fun sendCaptcha(ticket: String) {
    MDKTracker.traceVerify(2, 2)
    // The code request goes out only after the human-machine check calls passed, and its header is
    // passed on to the model.
    ManMachineVerify.verify(mActivity.sdkActivity, "/shield/api/emailCaptchaByActionTicket", "bind_mobile", null, null, null,
      object : ManMachineVerify.MMVerifyCallback() {
      override fun passed(header: String) {
        // 人机校验通过，调用接口
        compositeSubscription.add(mModel.sendCaptcha("bind_mobile",
          ticket, null, true, header)
          .subscribe(object : ProgressSubscriber<Any?>() {
            override fun call(t: Any?) {
              // 发送验证码成功
              mActivity.mLayout?.startTiming()
              MDKTracker.traceVerify(2, 3)
            }

            override fun onError(e: Throwable?) {
              super.onError(e)
              // 发送验证码失败
              MDKTracker.traceVerify(2, 4)
            }
          }))
      }
    })
  }

  /**
   * 调取验证接口
   *
   * @param captchaMayNull 邮箱验证码
   */
  fun verify(captchaMayNull: String?) {
    (captchaMayNull ?: "").let {
      if (TextUtils.isEmpty(it)) {
        ToastUtils.show(MDKTools.getString("captcha_mail_empty"))
        return
      }
      if (TextUtils.isEmpty(ticket)) {
        ToastUtils.show(MDKTools.getString("no_captcha"))
        return
      }
      // The code must be exactly six characters, so "12345" shows the invalid-code toast and sends
      // nothing.
      if (it.length != 6) {
        ToastUtils.show(MDKTools.getString("invaild_mail_captcha"))
        return
      }
      MDKTracker.traceVerify(2, 5)
      compositeSubscription.add(mModel.verifyEmail("bind_mobile",
        ticket, it)
        .subscribe(object : ProgressSubscriber<Any?>() {
          override fun call(t: Any?) {
            // 关闭绑定流程
            mActivity.sdkActivity.finish()
            BindManager.instance.verifyEmailCallback?.onSuccess()
            MDKTracker.traceVerify(2, 6)
          }

          override fun onError(e: Throwable?) {
            super.onError(e)
            // 验证邮箱失败
            MDKTracker.traceVerify(2, 7)
          }
        }))
    }
  }

}
