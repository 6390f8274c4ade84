/*
 * Drives binding a phone number to a TapTap login through the activity/model pair. getCaptcha runs
 * a human-machine check and then requests an SMS code, storing the returned action in actionType.
 * taptapBind checks the input and logs in by phone, keeping the result in loginEntity. It then
 * chains createTicket and startBinding, and a successful bind finishes the screen and routes to
 * real-name, face or plain login completion. actionType must come from a successful captcha
 * request before taptapBind proceeds, and each Rx subscription is added to compositeSubscription.
 */
package com.landaRen.sdk.platform.module.bind

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.utils.MDKTools.getString
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.Tools
import com.landaren.combo.support.ToastUtils

class TaptapBindPhonePresenter constructor(activity: TaptapBindPhoneActivity)
  : BaseMvpPresenter<TaptapBindPhoneActivity, TaptapBindPhoneModel>(activity, TaptapBindPhoneModel()) {

  /**
   * Action from the last captcha response. It is empty until a code request succeeds and is reset
   * to empty when one fails, and while empty taptapBind stops with the no_captcha toast.
   */
  var actionType: String = ""

  /**
   * Result of the last successful phone login. goRealNameOrBack reads it with !!, so the bind
   * callback relies on taptapBind having succeeded first.
   */
  private var loginEntity: PhoneLoginEntity? = null

  fun createTicket(loginAccount: String, uid: String?, token: String?, macKey: String?, kid: String?) {
    // Trades the uid and token from the phone login for a ticket. When isSuccess() is false this
    // callback does nothing more, so binding is not started.
    val subscription = mModel.createTicket(uid, token)
        .subscribe(object : ProgressSubscriber<TicketEntity>() {
          override fun call(ticketEntity: TicketEntity) {
            if (ticketEntity.isSuccess()) {
              startBinding(loginAccount, ticketEntity.ticket, macKey, kid)
            }
          }

          override fun getNoticeText(): String? {
            return MDKTools.getString("bind_request")
          }
        })
    compositeSubscription.add(subscription)
  }

  fun startBinding(loginAccount: String, ticket: String?, macKey: String?, kid: String?) {
    // The ticket from createTicket is sent along with macKey and kid, and the mobile number
    // travels on as loginAccount for goRealNameOrBack.
    val subscription = mModel.thirdPartyBind(ticket, macKey, kid)
        .subscribe(object : ProgressSubscriber<Any>() {
          override fun call(result: Any?) {
            goRealNameOrBack(loginAccount)
          }

          override fun getNoticeText(): String? {
            return MDKTools.getString("bind_request")
          }

          override fun onError(e: Throwable?) {
            // The tempAccount set in taptapBind is cleared on every bind failure, before the error
            // is handled.
            MDKConfig.getInstance().tempAccount = null
            // A repeated-bind error shows its own toast and closes the progress dialog, skipping
            // the default handling in super.onError.
            if (e is APIException && e.isBindRepeated) {
              ToastUtils.show(getString("taptap_tips_phone_bind_repeated"))
              dismissDialog()
              return
            }
            super.onError(e)
          }
        })
    compositeSubscription.add(subscription)
  }


  fun getCaptcha(mobile: String?) {
    // Emptiness is checked before format, so Tools.isPhone only sees text, and each failure stops
    // with its own toast.
    if (TextUtils.isEmpty(mobile)) {
      ToastUtils.show(getString("phone_empty"))
      return
    }
    if (!Tools.isPhone(mobile)) {
      ToastUtils.show(getString("invaild_phone"))
      return
    }
    MDKTracker.trace(MDKTracker.BIND_CAPTCHA)
    // The SMS request is only sent from passed(), which forwards the verification header; nothing
    // is requested here without it.
    ManMachineVerify.verify(mActivity.getSdkActivity(), "/shield/api/loginCaptcha", "login",
      null, mobile, null, object : ManMachineVerify.MMVerifyCallback() {
      override fun passed(verifyHeader: String?) {
        realGetCaptcha(mobile, verifyHeader)
      }
    })
  }

  private fun realGetCaptcha(mobile: String?, verifyHeader: String?) {
    // mobile!! relies on getCaptcha having already rejected null or empty numbers.
    val subscription = mModel.sendCapcha(mobile!!, verifyHeader)
        .subscribe(object : ProgressSubscriber<LoginOrRegistCaptchaResp>() {
          override fun call(loginOrRegistCaptchaResp: LoginOrRegistCaptchaResp) {
            ToastUtils.show(getString("captcha_success"))
            actionType = loginOrRegistCaptchaResp.getAction()
            mActivity.getCaptchaSuccess()
            MDKTracker.trace(MDKTracker.BIND_CAPTCHA_SUCCESS)
          }

          override fun getNoticeText(): String? {
            return MDKTools.getString("phone_message_request")
          }

          override fun onError(e: Throwable) {
            super.onError(e)
            // Resetting blocks taptapBind until a later code request succeeds.
            actionType = ""
            MDKTracker.trace(MDKTracker.BIND_CAPTCHA_FAILED)

          }
        })
    compositeSubscription.add(subscription)
  }


  public fun taptapBind(mobile: String?, captcha: String?, macKey: String?, kid: String?) {
    if (TextUtils.isEmpty(mobile)) {
      ToastUtils.show(getString("phone_empty"))
      return
    }
    if (!Tools.isPhone(mobile)) {
      ToastUtils.show(getString("invaild_phone"))
      return
    }
    if (TextUtils.isEmpty(captcha)) {
      ToastUtils.show(getString("captcha_empty"))
      return
    }
    // The code must be exactly 6 characters; "12345" has length 5, so the invaild_captcha toast is
    // shown.
    if (!(captcha?.length ?: 0 == 6)) {
      ToastUtils.show(getString("invaild_captcha"))
      return
    }
    if (TextUtils.isEmpty(actionType)) {
      ToastUtils.show(getString("no_captcha"))
      return
    }
    MDKTracker.trace(MDKTracker.BIND_REQUEST)
    val subscription = mModel.phoneLogin(mobile!!, captcha!!, actionType)
        .subscribe(object : PhoneLoginEntityProgressSubscriber(mActivity.getSdkActivity()) {
          override fun call0(entity: PhoneLoginEntity) {
            MDKTracker.trace(MDKTracker.BIND_REQUEST_SUCCESS)
            loginEntity = entity
            val account = entity.account.toAccount()
            // tempAccount holds the account for the rest of the chain and is cleared by onError
            // here or in startBinding.
            MDKConfig.getInstance().tempAccount = account
            // When reactivation is required, the account also becomes loggingAccount, and the
            // reactivation screen gets macKey, kid and this activity's class name; no ticket is
            // created from here.
            if (entity.isReactiveRequired()) {
              MDKConfig.getInstance().loggingAccount = account
              ReactivateAccountActivity.navigate(macKey,kid,TaptapBindPhoneActivity::class.java.canonicalName)
              return
            }
            createTicket(mobile, entity.account?.uid, entity.account?.token, macKey, kid)
          }

          override fun getNoticeText(): String? {
            return MDKTools.getString("bind_request")
          }

          override fun onError(e: Throwable?) {
            MDKTracker.trace(MDKTracker.BIND_REQUEST_FAILED)
            super.onError(e)
            MDKConfig.getInstance().tempAccount = null
          }
        })
    compositeSubscription.add(subscription)
  }

  private fun goRealNameOrBack(loginAccount: String) {
    //登录成功
    val account = loginEntity?.account?.toAccount()
    account?.loginAccount = loginAccount
    account?.type = Account.TYPE_PHONE
    // The account is saved and made current before the screen is finished and any follow-up branch
    // runs.
    MDKConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveOrUpdate(account))
    mActivity.getSdkActivity().finish()
    // Only the first matching branch runs: bind real name, modify real name, face verify, else
    // direct login. Only the last branch calls loginResult and the tips. The real-name branch
    // reports success only from onSuccess, and onFailed does nothing.
    if (loginEntity!!.needBindRealName()) {
      RealNameManager.getInstance().open(object : RealNameCallback {
        override fun onSuccess() {
          reportLoginSuccess()
        }

        override fun onFailed() {
        }
      }, RealNameManager.TYPE_TAPTAP)
    } else if (loginEntity!!.needModifyRealName()) {
      ModifyRealNameActivity.navigate(loginEntity!!)
    } else if (loginEntity!!.needRealPerson()) {
      FaceVerifyActivity.navigate(loginEntity!!)
    } else {
      LoginManager.getInstance().loginResult(account!!.uid, account.token, false)
      LoginSuccessTipsManager.getInstance().showOld()
      reportLoginSuccess()
    }
  }

  private fun reportLoginSuccess() {
    // isTemple is checked before isUser, and when neither is set the report is passport_success.
    if (MDKConfig.getInstance().initConfig.isTemple) {
      MDKTools.analysisReport("system_success")
    } else if (MDKConfig.getInstance().initConfig.isUser) {
      MDKTools.analysisReport("player_success")
    } else MDKTools.analysisReport("passport_success")
  }
}
