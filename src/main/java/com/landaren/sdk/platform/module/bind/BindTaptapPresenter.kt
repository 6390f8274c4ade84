/*
 * Finishes a TapTap sign-in: it starts verification through TapTapManager and turns the returned
 * login entity into a local TapTap account. That account then goes to reactivation, safe-phone
 * binding, or straight on to the real-name checks. goRealNameOrBack saves the account and makes it
 * current, then opens the first pending step: real-name binding, real-name change or face check.
 * Only when none is pending does it report login to LoginManager. The result subscription is held
 * in compositeSubscription.
 */
package com.landaRen.sdk.platform.module.bind

import android.view.View
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.third.TapTapManager
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaren.combo.support.ToastUtils

class BindTaptapPresenter(activity: BindTaptapActivity) :
    BaseMvpPresenter<BindTaptapActivity, BindTaptapModel>(activity, BindTaptapModel()) {
    fun taptapVerify(macKey: String?, kid: String?) {
        val sub = TapTapManager.instance.compilePresenterVerify(
            mActivity.sdkActivity, mModel, macKey, kid,
            {
                // The converted account uses its nickname as the login account and is tagged as
                // TAPTAP, so the later save and callbacks see it as a TapTap login.
                val tempAccount = it.account.toTapTapAccount()
                tempAccount.loginAccount = tempAccount.nickName
                tempAccount.type = Account.TYPE_TAPTAP

                // Reactivation takes precedence over the safe-phone check; the account is stored
                // as the logging account first so the reactivation screen can pick it up.
                if (it.isReactiveRequired()) {
                    MDKConfig.getInstance().setLoggingAccount(tempAccount)
                    ReactivateAccountActivity.navigate("com.landaRen.sdk.platform.module.bind.TaptapBindAccountActivity")
                } else if (it.isSafeMobileRequired()) {
                    // The screen is hidden while phone binding runs, and both callbacks restore
                    // it; on failure the current account is also cleared, and the real-name steps
                    // are skipped.
                    mActivity.sdkActivity.window.decorView.visibility = View.GONE
                    BindManager.instance
                        .bindSafePhone(object : BindSafePhoneCallback {
                            override fun onSuccess() {
                                goRealNameOrBack(it, tempAccount)
                                mActivity.sdkActivity.window.decorView.visibility = View.VISIBLE
                            }

                            override fun onFailed() {
                                MDKConfig.getInstance().clearCurrentAccount()
                                mActivity.sdkActivity.window.decorView.visibility = View.VISIBLE
                            }

                        }, tempAccount.uid, tempAccount.token, tempAccount.email)
                } else {
                    goRealNameOrBack(it, tempAccount)
                }
            }, {}
        )
        // A null subscription means verification never started; it is reported with an analytics
        // event and a login_failed toast instead.
        if (sub != null) {
            compositeSubscription.add(sub)
        } else {
            MDKTools.analysisReport("taptap mac key or kid is empty")
            ToastUtils.show(MDKTools.getString("login_failed"))
        }
    }

    /**
     * The activity is finished before any follow-up screen opens. The checks run in a fixed order,
     * so an entity that needs both real-name binding and face verification only opens the
     * real-name step here.
     */
    fun goRealNameOrBack(entity: PhoneLoginEntity, currentAccount: Account) {
        MDKConfig.getInstance().currentAccount =
            DBManager.getInstance().saveTapTapAccount(currentAccount)
        mActivity.sdkActivity.finish()
        if (entity.needBindRealName()) {
            // Only a successful real-name binding reports login success; failure does nothing
            // further.
            RealNameManager.getInstance().open(object : RealNameCallback {
                override fun onSuccess() {
                    reportLoginSuccess()
                }

                override fun onFailed() {

                }
            }, RealNameManager.TYPE_TAPTAP)
        } else if (entity.needModifyRealName()) {
            ModifyRealNameActivity.navigate(entity)
        } else if (entity.needRealPerson()) {
            FaceVerifyActivity.navigate(entity)
        } else {
            LoginManager.getInstance()
                .loginResult(currentAccount.uid, currentAccount.token, false)
            LoginSuccessTipsManager.getInstance().showOld()
            reportLoginSuccess()
        }
    }

    // Reports the login success event that matches the configured account type
    private fun reportLoginSuccess() {
        // isTemple is checked before isUser, so a config with both set reports system_success.
        if (MDKConfig.getInstance().initConfig.isTemple) {
            MDKTools.analysisReport("system_success")
        } else if (MDKConfig.getInstance().initConfig.isUser) {
            MDKTools.analysisReport("player_success")
        } else {
            MDKTools.analysisReport("passport_success")
        }
    }
}
