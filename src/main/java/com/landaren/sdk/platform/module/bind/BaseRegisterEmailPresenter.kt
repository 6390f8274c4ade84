/*
 * Drives email registration in two stages for a view that subclasses supply. startMMT checks the
 * input, asks the model for a captcha session, and passes the result to the subclass's startMMT
 * overload. Once the subclass has a captcha answer it calls register. register encrypts the
 * password, submits it, and sends success to finish and errors to either the default handler or
 * showError. Each subscription is added to compositeSubscription.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.utils.RSAUtils
import com.landaren.combo.support.ToastUtils
import org.json.JSONObject

abstract class BaseRegisterEmailPresenter<T : BaseMvpActivity<*>>(
  mBaseView: T,
  mBaseModel: BindEmailSinglePwdModel
) : BaseMvpPresenter<T, BindEmailSinglePwdModel>(mBaseView, mBaseModel) {


  /**
   * An empty email or password shows a toast and stops before any request, so both are non-null
   * where the callback later uses !!.
   */
  fun startMMT(email: String?, password: String?) {
    if (TextUtils.isEmpty(email)) {
      ToastUtils.show(MDKTools.getString("username_empty"))
      return
    }
    if (TextUtils.isEmpty(password)) {
      ToastUtils.show(MDKTools.getString("password_empty"))
      return
    }
    val subscription = mModel.createMMT("2").subscribe(object :
        ProgressSubscriber<CreateMMTEntity>() {
      override fun getNoticeText(): String = MDKTools.getString("phone_message_request")
      override fun call(t: CreateMMTEntity?) {
        if (t == null) return
        // Geetest sessions go to the subclass as type 1 with a JSON key; other sessions go as type
        // 2 with the aliScene string.
        if (t.isGee) {
          startMMT(1, gee = t.toGeeJson(), email = email!!, password = password!!)
        } else {
          startMMT(2, ali = t.mmtData?.aliScene!!, email = email!!, password = password!!)
        }
      }
    })
    compositeSubscription.add(subscription)
  }

  /**
   * 是否需要展示error
   */
  open fun isShowError(): Boolean = true

  fun register(
    email: String?,
    password: String?,
    mmtKey: String? = null,
    geetestChallenge: String? = null,
    geetestValidate: String? = null,
    geetestSeccode: String? = null,
    noticeText: String? = null,
    captcha: String? = ""
  ) {
    // The plain password is RSA-encrypted with the embedded public key, and only the ciphertext is
    // passed to the model.
    val rsaPwd = RSAUtils.encryptByPublicKey(
        password,
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n"
    )
    val subscription = mModel.register(
        email,
        rsaPwd,
        mmtKey,
        geetestChallenge,
        geetestValidate,
        geetestSeccode,
        captcha
    ).subscribe(object :
        PhoneLoginEntityProgressSubscriber(mActivity.sdkActivity) {
      // noticeText is used as a string resource key and falls back to phone_message_request when
      // it is null or empty.
      override fun getNoticeText(): String = MDKTools.getString(
          if (TextUtils.isEmpty(noticeText)) "phone_message_request" else noticeText
      )

      override fun call0(entity: PhoneLoginEntity) {
        finish(email, password, entity)
      }

      override fun onError(e: Throwable?) {
        mActivity.sdkActivity.runOnUiThread {
          // Runs on the UI thread. The base handler shows the error unless isShowError returns
          // false, and then a non-null error goes to showError with the email.
          if (isShowError() || e == null) {
            super.onError(e)
          } else {
            showError(e, email)
          }
        }
      }
    })
    compositeSubscription.add(subscription)
  }

  open fun showError(e: Throwable?, email: String?) {}

  /**
   * Receives the plain password as entered, not the encrypted one.
   */
  abstract fun finish(email: String?, password: String?, entity: PhoneLoginEntity)

  abstract fun startMMT(
    type: Int,
    gee: JSONObject? = null,
    ali: String = "",
    email: String,
    password: String
  )
}
