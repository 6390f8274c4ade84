package com.landaRen.sdk.platform.module.login

import android.app.Activity
import android.text.TextUtils
import android.view.View
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.third.TapTapManager
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.ActivityManager
import com.landaRen.support.utils.Tools
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils
import org.json.JSONObject

/**
 * The presenter of the "Login.PhoneLogin" UI: login code, phone + code login and TapTap login.
 * The UI's elements hand it their input as JSON ("phone", "captcha").
 */
class NewPhoneLoginPresenter(currentInterfaceId: String) : BaseInterfacePresenter(currentInterfaceId) {

    private val model = PhoneLoginModel()

    /**
     * The action the last successful code request answered ("Login" or "Regist"). Empty at start
     * and after a failed request: login is refused while it is empty.
     */
    private var actionType = ""

    /**
     * Sends the login code to params["phone"] once the man-machine check has passed.
     */
    fun getCaptcha(params: JSONObject, callback: IPhoneCaptchaCallback?) {
        val phone = params.optString("phone")
        if (!checkPhone(phone)) {
            return
        }
        ManMachineVerify.verify(hostActivity(), "/shield/api/loginCaptcha", "login", null, phone, null,
            object : ManMachineVerify.MMVerifyCallback() {
                override fun passed(result: String) {
                    sendCaptcha(phone, result, callback)
                }
            })
    }

    private fun sendCaptcha(phone: String, verifyHeader: String, callback: IPhoneCaptchaCallback?) {
        compositeSubscription.add(model.sendCapcha(phone, verifyHeader)
            .subscribe(object : ProgressSubscriber<LoginOrRegistCaptchaResp>() {
                override fun getNoticeText(): String = MDKTools.getString("phone_message_request")

                override fun call(resp: LoginOrRegistCaptchaResp?) {
                    ToastUtils.show(MDKTools.getString("captcha_success"))
                    actionType = resp?.action ?: ""
                    MDKTools.analysisReport("sms_send")
                    callback?.onSuccess()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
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
        if (captcha.length != 6) {
            ToastUtils.show(MDKTools.getString("invaild_captcha"))
            return
        }
        if (TextUtils.isEmpty(actionType)) {
            ToastUtils.show(MDKTools.getString("no_captcha"))
            return
        }
        if (!isAgreementChecked()) {
            ToastUtils.show(MDKTools.getString("read_user_agreement_first"))
            return
        }
        val action = actionType
        compositeSubscription.add(model.phoneLogin(phone, captcha, action)
            .subscribe(object : ProgressSubscriber<PhoneLoginEntity>() {
                override fun getNoticeText(): String = MDKTools.getString("login_request")

                override fun call(entity: PhoneLoginEntity?) {
                    if (entity == null) {
                        return
                    }
                    callback?.onSuccess()
                    val account = entity.account.toAccount()
                    if ("Regist" == action) {
                        account.setNewAccount()
                    }
                    account.loginAccount = phone
                    account.setType(1)
                    onLoggedIn(entity, account, false, actionIsRegist)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    callback?.onFailed()
                }
            }))
    }

    /**
     * Logs in through TapTap; the result is verified with the server, and a TapTap user with no
     * game account is sent to bind a phone.
     */
    fun tapTapLogin() {
        val activity = hostActivity() ?: return
        TapTapManager.instance.login(activity) { type, response ->
            if (type == TapTapManager.TYPE_SUCCESS && response != null) {
                taptapVerify(activity, response.token.mac_key, response.token.kid)
            }
        }
    }

    private fun taptapVerify(activity: Activity, macKey: String?, kid: String?) {
        val subscription = TapTapManager.instance.compilePresenterVerify(activity, model, macKey, kid,
            { entity ->
                val account = entity.account.toTapTapAccount()
                account.loginAccount = account.nickName
                account.setType(4)
                onLoggedIn(entity, account, true, false)
            },
            { throwable ->
                if (throwable is APIException) {
                    if (throwable.isTaptapNoReg) {
                        BindManager.instance.bindTaptapbyPhone(macKey, kid, BACK_MODEL)
                    } else {
                        ToastUtils.show(throwable.describle)
                    }
                }
            })
        if (subscription == null) {
            MDKTools.analysisReport("taptap mac key or kid is empty")
            ToastUtils.show(MDKTools.getString("login_failed"))
        } else {
            compositeSubscription.add(subscription)
        }
    }

    /**
     * The steps after the server accepted the login, each ending the flow when it applies:
     * reactivation (the account is only held, not saved), device verification (code logins only),
     * safe phone binding, then the real-name steps or the login result.
     */
    private fun onLoggedIn(entity: PhoneLoginEntity, account: Account, isTapTap: Boolean, actionIsRegist: Boolean) {
        if (entity.isReactiveRequired) {
            MDKConfig.getInstance().loggingAccount = account
            ReactivateAccountActivity.navigate(BACK_MODEL)
            closeScreen()
            return
        }
        if (!isTapTap && entity.isDeviceGrantRequired) {
            saveAccount(account, isTapTap)
            val loginEntity = entity.account
            val activity = hostActivity()
            if (activity != null) {
                LoginManager.getInstance().startLoginVerify(activity, loginEntity.verifyMobile,
                    loginEntity.verifyType, !TextUtils.isEmpty(loginEntity.mobile),
                    !TextUtils.isEmpty(loginEntity.safeMobile), entity)
            }
            closeScreen()
            return
        }
        if (entity.isSafeMobileRequired) {
            // The screen stays hidden under the binding; it comes back whatever the outcome.
            val screen = hostActivity()
            screen?.window?.decorView?.visibility = View.GONE
            BindManager.instance.bindSafePhone(object : BindSafePhoneCallback {
                override fun onSuccess() {
                    goRealNameOrBack(entity, account, isTapTap, actionIsRegist)
                    screen?.window?.decorView?.visibility = View.VISIBLE
                }

                override fun onFailed() {
                    MDKConfig.getInstance().clearCurrentAccount()
                    screen?.window?.decorView?.visibility = View.VISIBLE
                }
            }, account.uid ?: "", account.token ?: "", account.email ?: "")
            return
        }
        goRealNameOrBack(entity, account, isTapTap, actionIsRegist)
    }

    /**
     * Saves the account and makes it current, ends the login screen, then runs one of: real-name
     * binding, real-name change, face verification, or the login result.
     */
    private fun goRealNameOrBack(entity: PhoneLoginEntity, account: Account, isTapTap: Boolean, actionIsRegist: Boolean) {
        saveAccount(account, isTapTap)
        closeScreen()
        if (entity.needBindRealName()) {
            val from = when {
                isTapTap -> RealNameManager.TYPE_TAPTAP
                actionIsRegist -> RealNameManager.TYPE_REGISTER
                else -> RealNameManager.TYPE_LOGIN
            }
            RealNameManager.getInstance().open(object : RealNameCallback {
                override fun onSuccess() {
                    reportSuccess(actionIsRegist)
                }

                override fun onFailed() {
                }
            }, from)
        } else if (entity.needModifyRealName()) {
            ModifyRealNameActivity.navigate(entity)
        } else if (entity.needRealPerson()) {
            FaceVerifyActivity.navigate(entity)
        } else {
            LoginManager.getInstance().loginResult(entity.account.uid, entity.account.token, false)
            LoginSuccessTipsManager.getInstance().showOld()
            reportSuccess(actionIsRegist)
        }
    }

    private fun saveAccount(account: Account, isTapTap: Boolean) {
        val saved = if (isTapTap) {
            DBManager.getInstance().saveTapTapAccount(account)
        } else {
            DBManager.getInstance().saveOrUpdate(account)
        }
        MDKConfig.getInstance().currentAccount = saved
    }

    private fun reportSuccess(actionIsRegist: Boolean) {
        MDKTools.analysisReport(if (actionIsRegist) "signin_phone_success" else "sms_success")
    }

    private fun checkPhone(phone: String?): Boolean {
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

    private fun isAgreementChecked(): Boolean =
        ReplaceableUIManager.getInterfaceEvent(currentInterfaceId).elementsManager()
            .getElement("$currentInterfaceId.UserAgreementCheckBox").isChecked

    /**
     * Ends the login screen without closing the login as a whole: the flow goes on to another
     * screen or to the result.
     */
    private fun closeScreen() {
        ReplaceableUIManager.getInterfaceEvent(currentInterfaceId).close()
    }

    /** The SDK screen in front (the login screen while it shows), else the game's activity. */
    private fun hostActivity(): Activity? =
        ActivityManager.getInstance().topActivity ?: MDKConfig.getInstance().activity

    interface IPhoneCaptchaCallback {
        fun onSuccess()

        fun onFailed()
    }

    interface IPhoneLoginCallback {
        fun onSuccess()

        fun onFailed()
    }

    private companion object {
        /** Where the flows that leave this screen come back to. */
        const val BACK_MODEL = "com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity"
    }
}
