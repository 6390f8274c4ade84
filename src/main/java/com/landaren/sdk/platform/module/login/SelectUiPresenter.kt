/*
 * Re-logs in a saved account picked on the selection screen, taking one of three paths by account
 * type. Guests get a signed guest-login request, TapTap accounts are verified with the current
 * access token's mac key and kid, and all other types get a token check. A successful check may
 * branch to reactivation, safe-phone binding or a device re-grant; otherwise goRealNameOrSuccess
 * saves the account and routes to real-name steps or the final login result. Paths that drop the
 * account delete it from DBManager, set the "login_status" preference to true and open a login
 * page. Each request's subscription is added to the presenter's compositeSubscription.
 */
package com.landaRen.sdk.platform.module.login

import android.view.View
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.third.TapTapManager
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.support.ToastUtils
import com.taptap.sdk.AccessToken

/**
 * Uses mActivity for its SDK activity and layout and mModel for the guest, TapTap and token
 * requests.
 */
class SelectUiPresenter(activity: SelectUiActivity) : BaseMvpPresenter<SelectUiActivity, SelectUiModel>(activity, SelectUiModel()) {
    /**
     * A null account does nothing; otherwise the branch is chosen by account.type, with every type
     * other than guest and TapTap going through verifyToken.
     */
    fun startVerify(account: Account?) {
        if (account == null) return
        if (account.type == Account.TYPE_GUEST) {
            // The client type and device id form the signed map, while the game version goes in as
            // an extra parameter; completeSign combines both into the request body.
            val map = hashMapOf(
                    "client" to SDKInfo.getClientType(),
                    "device" to MDKConfig.getInstance().gameConfig.deviceId
            )
            val otherParams = mutableMapOf<String, String>(
                    "g_version" to SDKInfo.getCallerInfo().gameVersion
            )
            val body = HttpCompleteUtils.completeSign(map, otherParams)
            val guestLoginSubscribe = mModel.guestLogin(body).subscribe(object : ProgressSubscriber<GuestLoginEntity>() {
                override fun call(entity: GuestLoginEntity?) {
                    // The screen is closed first; entity!! throws if the response body is null.
                    mActivity.sdkActivity.finish()
                    val guestEntity = entity!!.obtainGuest()
                    // The guest returned by DBManager becomes currentAccount, and loginResult gets
                    // true here but false in goRealNameOrSuccess.
                    MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveGuestAccount(guestEntity)
                    LoginManager.getInstance().loginResult(guestEntity.uid, guestEntity.token, true)
                    LoginSuccessTipsManager.getInstance().showOld()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // On a failed guest login only the preference is set; the saved guest account
                    // is kept.
                    PreferenceTools.saveBoolean(mActivity.sdkActivity, "login_status", true)
                }
            })
            compositeSubscription.add(guestLoginSubscribe)
        } else if (account.type == Account.TYPE_TAPTAP) {
            val currentAccessToken = AccessToken.getCurrentAccessToken()
            // Without both keys no TapTap verification can be sent, so the saved TapTap account is
            // deleted instead.
            if (StringUtils.isEmpty(currentAccessToken?.mac_key, currentAccessToken?.kid)) {
                PreferenceTools.saveBoolean(MDKConfig.getInstance().activity, "login_status", true)
                ToastUtils.show(MDKTools.getString("re_login"))
                DBManager.getInstance().deleteById(account.id)
                // A login page opens only when no non-TapTap account is left; otherwise the user
                // stays on the selection screen. Here the page follows initConfig.isAccount, with
                // false giving phone login.
                if (DBManager.getInstance().firstNotTapTap == null) {
                    //没有非taptap的账号时，自动跳转登录页
                    if (!MDKConfig.getInstance().initConfig.isAccount) {
                        LoginManager.getInstance().phoneLogin(null)
                    } else {
                        LoginManager.getInstance().accountLogin(null)
                    }
                }
                // Returning here stops a request from being built with empty keys.
                return
            }
            // The first lambda handles a verified account and the second handles errors; a null
            // result is treated at the end like missing keys.
            val tapTapAccountSubscribe = TapTapManager.instance.compilePresenterVerify(
                    mActivity.getSdkActivity(), mModel, currentAccessToken?.mac_key, currentAccessToken?.kid,
                    { baseEntity ->
                        val taptapAccount = baseEntity.account.toTapTapAccount()
                        // The converted server account takes the saved type and loginAccount, so
                        // the record written by saveOrUpdate keeps them.
                        taptapAccount.type = account.type
                        taptapAccount.loginAccount = account.loginAccount
                        // Reactivation is checked before safe-phone binding, and binding before
                        // the real-name steps.
                        if (baseEntity.isReactiveRequired) {
                            MDKConfig.getInstance().loggingAccount = taptapAccount
                            ReactivateAccountActivity.navigate("com.landaRen.sdk.platform.module.login.SelectUiActivity")
                        } else if (baseEntity.isSafeMobileRequired) {
                            // The layout is hidden while binding runs and shown again on either
                            // callback; after a failed bind no login result is sent.
                            mActivity.mLayout?.visibility = View.GONE
                            BindManager.instance.bindSafePhone(object : BindSafePhoneCallback {
                                override fun onSuccess() {
                                    goRealNameOrSuccess(baseEntity, taptapAccount)
                                    mActivity.mLayout?.visibility = View.VISIBLE
                                }

                                override fun onFailed() {
                                    mActivity.mLayout?.visibility = View.VISIBLE
                                }
                            }, taptapAccount.uid, taptapAccount.token, taptapAccount.email ?: "")
                        } else {
                            goRealNameOrSuccess(baseEntity, taptapAccount)
                        }
                    }, {
                        // Only APIException is handled; any other error is ignored here.
                        if (it is APIException) {
                            // A token-invalid or ACCOUNT_INVALID error deletes the account and
                            // opens a login page, while the toast below shows for every
                            // APIException.
                            if (it.isTokenInvalid || it.code == APIException.ACCOUNT_INVALID) {
                                DBManager.getInstance().deleteById(account.id)
                                PreferenceTools.saveBoolean(MDKConfig.getInstance().activity, "login_status", true)
                                if (MDKConfig.getInstance().initConfig.isAccount) {
                                    LoginManager.getInstance().accountLogin(null)
                                } else {
                                    LoginManager.getInstance().phoneLogin(null)
                                }
                            }
                            ToastUtils.show(it.describle)
                        }
                    })
            // A null subscription means verification was not started, so it is reported and gets
            // the same cleanup as the empty-key case above.
            if (tapTapAccountSubscribe != null) {
                compositeSubscription.add(tapTapAccountSubscribe)
            } else {
                MDKTools.analysisReport("taptap mac key or kid is empty")
                PreferenceTools.saveBoolean(MDKConfig.getInstance().activity, "login_status", true)
                ToastUtils.show(MDKTools.getString("re_login"))
                DBManager.getInstance().deleteById(account.id)
                if (DBManager.getInstance().firstNotTapTap == null) {
                    //没有非taptap的账号时，自动跳转登录页
                    if (!MDKConfig.getInstance().initConfig.isAccount) {
                        LoginManager.getInstance().phoneLogin(null)
                    } else {
                        LoginManager.getInstance().accountLogin(null)
                    }
                }
            }
        } else {
            // The saved uid and token are re-checked, and failures show the message from
            // getAPIExceptionShow.
            val tokenVerifySubscribe = mModel.verifyToken(account.uid, account.token).subscribe(object : PhoneLoginEntityProgressSubscriber(mActivity.sdkActivity) {
                override fun getAPIExceptionShow(): String {
                    return MDKTools.getString("token_invalid")
                }

                override fun call0(entity: PhoneLoginEntity) {
                    if (entity.isReactiveRequired) {
                        // Only the reactivate ticket is copied from the response onto the saved
                        // account, which then becomes loggingAccount.
                        account.reactivateTicket = entity.account.toAccount().reactivateTicket
                        MDKConfig.getInstance().loggingAccount = account
                        ReactivateAccountActivity.navigate("com.landaRen.sdk.platform.module.login.SelectUiActivity")
                    } else if (entity.isDeviceGrantRequired) {
                        PreferenceTools.saveBoolean(MDKConfig.getInstance().activity, "login_status", true)
                        if (account.type == Account.TYPE_PHONE) {
                            LoginManager.getInstance().phoneLogin(null)
                        } else {
                            LoginManager.getInstance().accountLogin(null)
                        }
                        // The type and login account are put on LoginManager after the login page
                        // is opened.
                        LoginManager.getInstance().type = account.type
                        LoginManager.getInstance().account = account.loginAccount
                        ToastUtils.show(MDKTools.getString("re_login"))
                    } else {
                        val backAccount = entity.account.toAccount()
                        backAccount.type = account.type
                        backAccount.loginAccount = account.loginAccount
                        if (entity.isSafeMobileRequired) {
                            // This branch hides the SDK activity's whole decorView, not mLayout,
                            // until the bind callback returns.
                            mActivity.getSdkActivity().window.decorView.visibility = View.GONE
                            BindManager.instance.bindSafePhone(object : BindSafePhoneCallback {
                                override fun onSuccess() {
                                    goRealNameOrSuccess(entity, backAccount)
                                    mActivity.getSdkActivity().window.decorView.visibility = View.VISIBLE
                                }

                                override fun onFailed() {
                                    mActivity.getSdkActivity().window.decorView.visibility = View.VISIBLE
                                }
                            }, backAccount.uid, backAccount.token, backAccount.email ?: "")
                        } else {
                            goRealNameOrSuccess(entity, backAccount)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Only token-invalid errors drop the account; after other errors the record is
                    // kept and the screen stays open.
                    if (e is APIException && e.isTokenInvalid) {
                        DBManager.getInstance().deleteById(account.id)
                        PreferenceTools.saveBoolean(ComboApplication.getContext(), "login_status", true)
                        // The screen is finished before the login page opens, and the type and
                        // login account are handed to LoginManager as in the device re-grant case.
                        mActivity.sdkActivity.finish()
                        if (account.type == Account.TYPE_PHONE) {
                            LoginManager.getInstance().phoneLogin(null)
                        } else {
                            LoginManager.getInstance().accountLogin(null)
                        }
                        LoginManager.getInstance().type = account.type
                        LoginManager.getInstance().account = account.loginAccount
                    }
                }
            })
            compositeSubscription.add(tokenVerifySubscribe)
        }
    }

    /**
     * The account is saved and set as currentAccount before the screen closes, so every later step
     * sees it. The checks run in order: bind real name, modify real name, then face verification,
     * and only when none is needed is loginResult called.
     */
    fun goRealNameOrSuccess(entity: PhoneLoginEntity, backAccount: Account) {
        MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(backAccount)
        mActivity.sdkActivity.finish()
        if (entity.needBindRealName()) {
            RealNameManager.getInstance().open(RealNameManager.TYPE_LOGIN)
        } else {
            if (entity.needModifyRealName()) {
                ModifyRealNameActivity.navigate(entity)
            } else {
                if (entity.needRealPerson()) {
                    FaceVerifyActivity.navigate(entity)
                } else {
                    // This report is sent only when no further verification step is needed.
                    MDKTools.analysisReport("player_success")
                    LoginManager.getInstance().loginResult(backAccount.uid, backAccount.token, false)
                    LoginSuccessTipsManager.getInstance().showOld()
                }
            }
        }
    }
}
