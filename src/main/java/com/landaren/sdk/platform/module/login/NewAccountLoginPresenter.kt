package com.landaRen.sdk.platform.module.login

import android.app.Activity
import android.text.TextUtils
import android.view.View
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.third.TapTapManager
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.ActivityManager
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils
import org.json.JSONObject

/**
 * The presenter of the "Login.AccountLogin" UI: account + password login and TapTap login. The
 * UI's elements hand it their input as JSON ("account", "password").
 */
class NewAccountLoginPresenter(currentInterfaceId: String) : BaseInterfacePresenter(currentInterfaceId) {

    private val model = AccountModel()

    /**
     * Logs in with params["account"] and params["password"] once the man-machine check has
     * passed; checked is the state of the user agreement box.
     */
    fun login(params: JSONObject, checked: Boolean) {
        MDKTracker.traceLogin(2, 5)
        val username = params.optString("account")
        val password = params.optString("password")
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(MDKTools.getString("username_empty"))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(MDKTools.getString("password_empty"))
            return
        }
        if (!checked) {
            ToastUtils.show(MDKTools.getString("read_user_agreement_first"))
            return
        }
        val activity = hostActivity() ?: return
        ManMachineVerify.verify(activity, "/shield/api/login", "login", null, null, username,
            object : ManMachineVerify.MMVerifyCallback() {
                override fun passed(result: String) {
                    realLogin(activity, username, password, result)
                }
            })
    }

    private fun realLogin(activity: Activity, username: String, password: String, ticket: String) {
        compositeSubscription.add(model.login(username, password, ticket)
            .subscribe(object : PhoneLoginEntityProgressSubscriber(activity) {
                override fun call0(t: PhoneLoginEntity) {
                    MDKTracker.traceLogin(2, 6)
                    val account = t.account.toAccount()
                    account.loginAccount = username
                    account.setType(2)
                    onLoggedIn(t, account, false)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    MDKTracker.traceLogin(2, 7)
                    if (e !is APIException) {
                        return
                    }
                    if (e.isPhoneNoReg) {
                        LoginManager.getInstance().showRegisterTips(activity)
                    } else if (e.isEmailNoReg && MDKTools.hasEmailRegister()) {
                        LoginManager.getInstance().showRegisterTips(activity, 2)
                    } else {
                        ToastUtils.show(e.describle)
                    }
                }

                override fun getNoticeText(): String = MDKTools.getString("login_request")

                // Server errors are shown by onError above.
                override fun isApiExceptionShow(): Boolean = false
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
                onLoggedIn(entity, account, true)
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
     * reactivation (the account is only held, not saved), device verification (password logins
     * only), safe phone binding, then the real-name steps or the login result.
     */
    private fun onLoggedIn(entity: PhoneLoginEntity, account: Account, isTapTap: Boolean) {
        if (entity.isReactiveRequired) {
            MDKConfig.getInstance().loggingAccount = account
            ReactivateAccountActivity.navigate(BACK_MODEL)
            return
        }
        if (!isTapTap && entity.isDeviceGrantRequired) {
            MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(account)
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
                    goRealNameOrBack(entity, account, isTapTap)
                    screen?.window?.decorView?.visibility = View.VISIBLE
                }

                override fun onFailed() {
                    MDKConfig.getInstance().clearCurrentAccount()
                    screen?.window?.decorView?.visibility = View.VISIBLE
                }
            }, account.uid ?: "", account.token ?: "", account.email ?: "")
            return
        }
        goRealNameOrBack(entity, account, isTapTap)
    }

    /**
     * Saves the account and makes it current, ends the login screen, then runs one of: real-name
     * binding, real-name change, face verification, or the login result.
     */
    private fun goRealNameOrBack(entity: PhoneLoginEntity, account: Account, isTapTap: Boolean) {
        MDKConfig.getInstance().currentAccount = if (isTapTap) {
            DBManager.getInstance().saveTapTapAccount(account)
        } else {
            DBManager.getInstance().saveOrUpdate(account)
        }
        closeScreen()
        if (entity.needBindRealName()) {
            val from = if (isTapTap) RealNameManager.TYPE_TAPTAP else RealNameManager.TYPE_LOGIN
            RealNameManager.getInstance().open(object : RealNameCallback {
                override fun onSuccess() {
                    reportLoginSuccess()
                }

                override fun onFailed() {
                }
            }, from)
        } else if (entity.needModifyRealName()) {
            ModifyRealNameActivity.navigate(entity)
        } else if (entity.needRealPerson()) {
            FaceVerifyActivity.navigate(entity)
        } else {
            LoginManager.getInstance().loginResult(account.uid, account.token, false)
            LoginSuccessTipsManager.getInstance().showOld()
            reportLoginSuccess()
        }
    }

    /** One event by the init mode, in the order the screen's show report uses. */
    private fun reportLoginSuccess() {
        val initConfig = MDKConfig.getInstance().initConfig
        MDKTools.analysisReport(
            when {
                initConfig.isTemple -> "system_success"
                initConfig.isUser -> "player_success"
                else -> "passport_success"
            }
        )
    }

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

    private companion object {
        /** Where the flows that leave this screen come back to. */
        const val BACK_MODEL = "com.landaRen.sdk.platform.module.login.NewAccountLoginActivity"
    }
}
