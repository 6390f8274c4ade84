/*
 * Phone-and-code login. getCaptcha validates the number, runs the man-machine check and sends the
 * code, and the action in the answer is kept in actionType. login needs that stored action, a
 * six-character code and a ticked agreement box before it sends phone, code and action. The answer
 * enters the shared onLoggedIn path as a TYPE_PHONE account. Each request tells the UI's optional
 * callback whether it succeeded.
 */
package com.landaRen.sdk.platform.module.login

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.utils.Tools
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils
import org.json.JSONObject

/**
 * The presenter of the "Login.PhoneLogin" UI: login code, phone + code login and TapTap login.
 * The UI's elements hand it their input as JSON ("phone", "captcha").
 */
class NewPhoneLoginPresenter(currentInterfaceId: String) :
    LoginFlowPresenter(currentInterfaceId, "com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity") {

    /**
     * Serves the code request, the login and, through tapTapModel, TapTap verification.
     */
    private val model = PhoneLoginModel()

    override val tapTapModel = model

    /**
     * The action the last successful code request answered ("Login" or "Regist"). Empty at start
     * and after a failed request: login is refused while it is empty.
     */
    private var actionType = ""

    /**
     * Sends the login code to params["phone"] once the man-machine check has passed.
     */
    fun getCaptcha(params: JSONObject, callback: IPhoneCaptchaCallback?) {
        // optString gives an empty string for a missing key, which checkPhone then rejects as
        // empty.
        val phone = params.optString("phone")
        if (!checkPhone(phone)) {
            return
        }
        // The phone goes in the check's phone argument and the account argument is null, the
        // reverse of the password screen's call.
        ManMachineVerify.verify(hostActivity(), "/shield/api/loginCaptcha", "login", null, phone, null,
            object : ManMachineVerify.MMVerifyCallback() {
                override fun passed(result: String) {
                    sendCaptcha(phone, result, callback)
                }
            })
    }

    private fun sendCaptcha(phone: String, verifyHeader: String, callback: IPhoneCaptchaCallback?) {
        // The man-machine result is sent as the code request's verify header.
        compositeSubscription.add(model.sendCapcha(phone, verifyHeader)
            .subscribe(object : ProgressSubscriber<LoginOrRegistCaptchaResp>() {
                override fun getNoticeText(): String = MDKTools.getString("phone_message_request")

                override fun call(resp: LoginOrRegistCaptchaResp?) {
                    ToastUtils.show(MDKTools.getString("captcha_success"))
                    // A null answer or a null action leaves actionType empty, so login keeps
                    // refusing until a code request answers with an action.
                    actionType = resp?.action ?: ""
                    MDKTools.analysisReport("sms_send")
                    callback?.onSuccess()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // A failed request clears any earlier action, so login refuses until a new
                    // code request succeeds.
                    actionType = ""
                    callback?.onFailed()
                }
            }))
    }

    /**
     * Logs in with params["phone"] and params["captcha"]. actionIsRegist only picks the report
     * and the real-name trigger (2 = registration, 1 = login); whether the account is new follows
     * the action the code request answered. The user agreement box is read from the UI.
     */
    fun login(params: JSONObject, actionIsRegist: Boolean, callback: IPhoneLoginCallback?) {
        val phone = params.optString("phone")
        val captcha = params.optString("captcha")
        if (!checkPhone(phone)) {
            return
        }
        if (TextUtils.isEmpty(captcha)) {
            ToastUtils.show(MDKTools.getString("captcha_empty"))
            return
        }
        // Only the length is checked: 12345 is refused here, while any six characters pass to the
        // server.
        if (captcha.length != 6) {
            ToastUtils.show(MDKTools.getString("invaild_captcha"))
            return
        }
        // Blocks a login before any code request has succeeded, or after the last one failed.
        if (TextUtils.isEmpty(actionType)) {
            ToastUtils.show(MDKTools.getString("no_captcha"))
            return
        }
        if (!isAgreementChecked()) {
            ToastUtils.show(MDKTools.getString("read_user_agreement_first"))
            return
        }
        // Copied so that the answer is judged by the action this request sent, even if a later
        // code request changes actionType in the meantime.
        val action = actionType
        compositeSubscription.add(model.phoneLogin(phone, captcha, action)
            .subscribe(object : ProgressSubscriber<PhoneLoginEntity>() {
                override fun getNoticeText(): String = MDKTools.getString("login_request")

                override fun call(entity: PhoneLoginEntity?) {
                    // A null answer ends quietly: the callback hears neither success nor failure.
                    if (entity == null) {
                        return
                    }
                    // The UI hears of success before the account is built and the post-login steps
                    // start.
                    callback?.onSuccess()
                    val account = entity.account.toAccount()
                    // Only the stored action marks a new account: with action Regist and
                    // actionIsRegist false, the account is still new but reports sms_success.
                    if ("Regist" == action) {
                        account.setNewAccount()
                    }
                    account.loginAccount = phone
                    account.setType(Account.TYPE_PHONE)
                    onLoggedIn(entity, account, false, actionIsRegist)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    callback?.onFailed()
                }
            }))
    }

    override fun reportSuccess(actionIsRegist: Boolean) {
        MDKTools.analysisReport(if (actionIsRegist) "signin_phone_success" else "sms_success")
    }

    private fun checkPhone(phone: String?): Boolean {
        // Emptiness is checked before format, so a missing number shows phone_empty and never
        // invaild_phone.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(MDKTools.getString("phone_empty"))
            return false
        }
        if (!Tools.isPhone(phone)) {
            ToastUtils.show(MDKTools.getString("invaild_phone"))
            return false
        }
        return true
    }

    /**
     * The checkbox is found by the interface id plus ".UserAgreementCheckBox", e.g.
     * Login.PhoneLogin.UserAgreementCheckBox for the id Login.PhoneLogin.
     */
    private fun isAgreementChecked(): Boolean =
        ReplaceableUIManager.getInterfaceEvent(currentInterfaceId).elementsManager()
            .getElement("$currentInterfaceId.UserAgreementCheckBox").isChecked

    /**
     * Told only whether the code request worked; the toast and actionType are already handled by
     * then.
     */
    interface IPhoneCaptchaCallback {
        fun onSuccess()

        fun onFailed()
    }

    /**
     * onSuccess comes before the post-login steps, and onFailed after the subscriber's own error
     * handling.
     */
    interface IPhoneLoginCallback {
        fun onSuccess()

        fun onFailed()
    }
}
