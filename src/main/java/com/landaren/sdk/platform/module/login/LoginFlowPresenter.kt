/*
 * Shared base of the login screens' presenters: each subclass supplies its TapTap model and its
 * success report, and hands every login the server accepted to onLoggedIn. onLoggedIn checks the
 * entity's flags in a fixed order (reactivation, device verification, phone binding, then real
 * name), and the first one that applies takes over the flow. goRealNameOrBack is the common tail:
 * it saves the account, closes the screen, and then opens a real-name step or delivers the result.
 * TapTap login joins the same path through taptapVerify, and each request is kept in the base
 * presenter's compositeSubscription.
 */
package com.landaRen.sdk.platform.module.login

import android.app.Activity
import android.text.TextUtils
import android.view.View
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.third.TapTapManager
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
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

/**
 * What the login screens' presenters share: TapTap login, and the steps after the server accepted
 * a login up to its result. backModel is the screen the flows that leave the login come back to.
 */
abstract class LoginFlowPresenter(currentInterfaceId: String, private val backModel: String) :
    BaseInterfacePresenter(currentInterfaceId) {

    /**
     * Each subclass passes its own model, which also serves its other requests; taptapVerify only
     * needs its TapTapVerify side.
     */
    protected abstract val tapTapModel: ApiContract.TapTapVerify

    /** Reports a login that went through; actionIsRegist marks one that registered the account. */
    protected abstract fun reportSuccess(actionIsRegist: Boolean)

    /**
     * Logs in through TapTap; the result is verified with the server, and a TapTap user with no
     * game account is sent to bind a phone.
     */
    fun tapTapLogin() {
        // With neither an SDK screen nor a game activity there is nothing to host the TapTap
        // login, so the call does nothing.
        val activity = hostActivity() ?: return
        // Only a successful result that carries a response goes on; any other result is dropped
        // here without a message.
        TapTapManager.instance.login(activity) { type, response ->
            if (type == TapTapManager.TYPE_SUCCESS && response != null) {
                // mac_key and kid are passed as they come; when either is missing, taptapVerify
                // learns it from the null subscription it gets back.
                taptapVerify(activity, response.token.mac_key, response.token.kid)
            }
        }
    }

    private fun taptapVerify(activity: Activity, macKey: String?, kid: String?) {
        val subscription = TapTapManager.instance.compilePresenterVerify(activity, tapTapModel, macKey, kid,
            { entity ->
                val account = entity.account.toTapTapAccount()
                // Nothing was typed for a TapTap login, so the nickname is what the account shows
                // as its login name.
                account.loginAccount = account.nickName
                account.setType(Account.TYPE_TAPTAP)
                // actionIsRegist is false, but isTapTap true makes goRealNameOrBack pick
                // TYPE_TAPTAP before it would look at registration anyway.
                onLoggedIn(entity, account, true, false)
            },
            { throwable ->
                if (throwable is APIException) {
                    if (throwable.isTaptapNoReg) {
                        // backModel lets the phone binding return to the screen this presenter
                        // serves.
                        BindManager.instance.bindTaptapbyPhone(macKey, kid, backModel)
                    } else {
                        ToastUtils.show(throwable.describle)
                    }
                }
            })
        // A null subscription means no request was made; the analysis text names an empty mac key
        // or kid as the cause, and the user only sees that the login failed.
        if (subscription == null) {
            MDKTools.analysisReport("taptap mac key or kid is empty")
            ToastUtils.show(MDKTools.getString("login_failed"))
        } else {
            // Kept with the presenter's other requests in compositeSubscription.
            compositeSubscription.add(subscription)
        }
    }

    /**
     * The steps after the server accepted the login, each ending the flow when it applies:
     * reactivation (the account is only held, not saved), device verification (not for TapTap),
     * safe phone binding, then the real-name steps or the login result. actionIsRegist marks a login
     * that registered the account.
     */
    protected fun onLoggedIn(entity: PhoneLoginEntity, account: Account, isTapTap: Boolean, actionIsRegist: Boolean) {
        if (entity.isReactiveRequired) {
            MDKConfig.getInstance().loggingAccount = account
            // The account is held only in loggingAccount; the reactivation screen gets backModel
            // so it can lead back to this login screen.
            ReactivateAccountActivity.navigate(backModel)
            closeScreen()
            return
        }
        // Unlike reactivation, device verification saves the account and makes it current before
        // the verification starts.
        if (!isTapTap && entity.isDeviceGrantRequired) {
            saveAccount(account, isTapTap)
            val loginEntity = entity.account
            val activity = hostActivity()
            if (activity != null) {
                // The two booleans say whether the account already has a mobile and a safe mobile;
                // the whole entity is passed on as well.
                LoginManager.getInstance().startLoginVerify(activity, loginEntity.verifyMobile,
                    loginEntity.verifyType, !TextUtils.isEmpty(loginEntity.mobile),
                    !TextUtils.isEmpty(loginEntity.safeMobile), entity)
            }
            // The screen closes whether or not an activity was found to start the verification.
            closeScreen()
            return
        }
        if (entity.isSafeMobileRequired) {
            // The screen stays hidden under the binding; it comes back whatever the outcome.
            val screen = hostActivity()
            screen?.window?.decorView?.visibility = View.GONE
            // The binding gets the account's uid, token and email, each turned into an empty
            // string when null; success continues with goRealNameOrBack, while failure clears the
            // current account and the login stops there.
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
            // Returning here leaves goRealNameOrBack to the binding callback, so it runs at most
            // once, and only after a successful binding.
            return
        }
        // None of the steps above applied, so the login goes straight on to the real-name checks
        // or the result.
        goRealNameOrBack(entity, account, isTapTap, actionIsRegist)
    }

    /**
     * Saves the account and makes it current, ends the login screen, then runs one of: real-name
     * binding, real-name change, face verification, or the login result.
     */
    private fun goRealNameOrBack(entity: PhoneLoginEntity, account: Account, isTapTap: Boolean, actionIsRegist: Boolean) {
        // Saved before the screen closes, so currentAccount is already set for whichever step
        // follows.
        saveAccount(account, isTapTap)
        closeScreen()
        if (entity.needBindRealName()) {
            // TapTap comes first: a TapTap login with actionIsRegist true still opens as
            // TYPE_TAPTAP.
            val from = when {
                isTapTap -> RealNameManager.TYPE_TAPTAP
                actionIsRegist -> RealNameManager.TYPE_REGISTER
                else -> RealNameManager.TYPE_LOGIN
            }
            // Only a successful real-name binding is reported; a failed one reports nothing.
            RealNameManager.getInstance().open(object : RealNameCallback {
                override fun onSuccess() {
                    reportSuccess(actionIsRegist)
                }

                override fun onFailed() {
                }
            }, from)
        } else if (entity.needModifyRealName()) {
            // The change and face-verification branches hand the entity over and make no report
            // here.
            ModifyRealNameActivity.navigate(entity)
        } else if (entity.needRealPerson()) {
            FaceVerifyActivity.navigate(entity)
        } else {
            // The plain result: the server account's uid and token go to loginResult, then the
            // greeting banner is shown, then the subclass reports.
            LoginManager.getInstance().loginResult(entity.account.uid, entity.account.token, false)
            LoginSuccessTipsManager.getInstance().showOld()
            reportSuccess(actionIsRegist)
        }
    }

    /**
     * TapTap accounts and other accounts are stored by different DBManager calls, and what the
     * store returns, not the account passed in, becomes currentAccount.
     */
    private fun saveAccount(account: Account, isTapTap: Boolean) {
        val saved = if (isTapTap) {
            DBManager.getInstance().saveTapTapAccount(account)
        } else {
            DBManager.getInstance().saveOrUpdate(account)
        }
        MDKConfig.getInstance().currentAccount = saved
    }

    /**
     * Ends the login screen without closing the login as a whole: the flow goes on to another
     * screen or to the result.
     */
    protected fun closeScreen() {
        // currentInterfaceId selects this screen's interface event, so only this screen closes.
        ReplaceableUIManager.getInterfaceEvent(currentInterfaceId).close()
    }

    /** The SDK screen in front (the login screen while it shows), else the game's activity. */
    protected fun hostActivity(): Activity? =
        ActivityManager.getInstance().topActivity ?: MDKConfig.getInstance().activity
}
