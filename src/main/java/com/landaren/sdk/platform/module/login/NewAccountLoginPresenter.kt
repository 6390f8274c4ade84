/*
 * Account-and-password login for the account screen. login checks the input and the agreement box,
 * runs the man-machine check, and only then sends the request, with the check's result as its
 * ticket. A successful answer becomes a TYPE_ACCOUNT account and enters the shared onLoggedIn
 * path. A failure either offers registration or shows the server's text. TapTap login comes from
 * the base class and uses the same AccountModel.
 */
package com.landaRen.sdk.platform.module.login

import android.app.Activity
import android.text.TextUtils
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.support.http.APIException
import com.landaren.combo.support.ToastUtils
import org.json.JSONObject

/**
 * The presenter of the "Login.AccountLogin" UI: account + password login and TapTap login. The
 * UI's elements hand it their input as JSON ("account", "password").
 */
class NewAccountLoginPresenter(currentInterfaceId: String) :
    LoginFlowPresenter(currentInterfaceId, NewAccountLoginActivity::class.java.name) {

    /**
     * One model per presenter, used for the password login and, through tapTapModel, for TapTap
     * verification.
     */
    private val model = AccountModel()

    override val tapTapModel = model

    /**
     * Logs in with params["account"] and params["password"] once the man-machine check has
     * passed; checked is the state of the user agreement box.
     */
    fun login(params: JSONObject, checked: Boolean) {
        // Traced before any check, so every press counts, including the ones refused below.
        MDKTracker.traceLogin(2, 5)
        val username = params.optString("account")
        val password = params.optString("password")
        // The checks stop at the first failure, so only one message shows, in this order: empty
        // account, empty password, unticked agreement.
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
        // Without a host activity the man-machine check has nowhere to show, so the login stops
        // without a message.
        val activity = hostActivity() ?: return
        ManMachineVerify.verify(activity, "/shield/api/login", "login", null, null, username,
            object : ManMachineVerify.MMVerifyCallback() {
                override fun passed(result: String) {
                    // Only a passed check reaches realLogin, and its result string becomes the
                    // login ticket.
                    realLogin(activity, username, password, result)
                }
            })
    }

    private fun realLogin(activity: Activity, username: String, password: String, ticket: String) {
        compositeSubscription.add(model.login(username, password, ticket)
            .subscribe(object : PhoneLoginEntityProgressSubscriber(activity) {
                override fun call0(entity: PhoneLoginEntity) {
                    MDKTracker.traceLogin(2, 6)
                    val account = entity.account.toAccount()
                    // The typed username is kept as the login account, not a name taken from the
                    // server's answer.
                    account.loginAccount = username
                    account.setType(Account.TYPE_ACCOUNT)
                    // Both flags are false: a password login is never treated as TapTap or as a
                    // registration here.
                    onLoggedIn(entity, account, false, false)
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    MDKTracker.traceLogin(2, 7)
                    if (e !is APIException) {
                        // Only an APIException is handled further; any other error ends after
                        // super.onError and the trace.
                        return
                    }
                    // An unregistered phone gets the registration prompt, and so does an
                    // unregistered email when email registration is enabled (that form passes 2);
                    // any other server error shows its own text.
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

    /** One event by the init mode, in the order the screen's show report uses. */
    override fun reportSuccess(actionIsRegist: Boolean) {
        val initConfig = MDKConfig.getInstance().initConfig
        MDKTools.analysisReport(
            when {
                // isTemple is checked before isUser, so a config with both set reports
                // system_success.
                initConfig.isTemple -> "system_success"
                initConfig.isUser -> "player_success"
                else -> "passport_success"
            }
        )
    }
}
