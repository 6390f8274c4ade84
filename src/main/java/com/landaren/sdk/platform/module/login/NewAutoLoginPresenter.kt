/*
 * Runs automatic login by picking a saved credential, checking it with the login server, and then
 * finishing login, handing off to another screen, or falling back to a manual login UI. The public
 * startVerify() is the entry point. It prefers credentials passed to the constructor, otherwise
 * uses the first account from DBManager, and dispatches by account type to guest, TapTap or
 * uid/token verification. Each request is an Rx Observable whose subscription goes into the
 * inherited compositeSubscription, so all outcomes arrive in SimpleSubscriber callbacks.
 * Successful uid/token and TapTap replies meet in goRealNameOrSuccess, which stores the current
 * account and chooses between real-name steps and LoginManager.loginResult.
 */
package com.landaRen.sdk.platform.module.login

import android.os.Handler
import okhttp3.MediaType
import okhttp3.RequestBody
import rx.Observable
import com.torvinor.module.platform.http.SimpleSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.openapi.ComboApplication
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.third.TapTapManager
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.GameConfig
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.GuestLoginEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.plugin.ui.BaseInterfacePresenter
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.taptap.sdk.AccessToken
import android.view.View
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity
import com.landaRen.support.http.APIException

/**
 * oldUid, oldToken and oldUserName are optional credentials from the caller. When they are
 * present, they are verified once as a temporary account ahead of anything stored in DBManager,
 * and their saved copies are cleared after that attempt.
 */
class NewAutoLoginPresenter(
    currentInterfaceId: String,
    var oldUid: String?,
    var oldToken: String?,
    var oldUserName: String?
) : BaseInterfacePresenter(currentInterfaceId) {
    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs the
     * presenter; it is used only for the zero-delay post in startVerify.
     */
    private var mTimeHandler = Handler()

    /**
     * 自动登录
     */
    fun startVerify() {
        // Unless StringUtils.isEmpty reports these values as empty, they are wrapped in a fresh
        // Account of TYPE_ACCOUNT and verified at once with isTemp = true. That account never came
        // from DBManager, which is why the error path skips deleteById when isTemp is set.
        if (!StringUtils.isEmpty(oldUid, oldToken, oldUserName)) {
            val account = Account()
            account.token = oldToken
            account.uid = oldUid
            account.setType(Account.TYPE_ACCOUNT)
            account.loginAccount = oldUserName
            startVerify(account, true)
            return
        }
        // With no stored account, check() has already opened phone login and closed the loading
        // UI, so returning here leaves nothing else to do.
        val account = check() ?: return
        // A zero delay still defers verification to a later turn of the Handler's looper, so
        // startVerify() returns before any request for the stored account starts.
        mTimeHandler.postDelayed({ startVerify(account, false) }, 0)
    }

    /**
     * 检测是否可以自动登录
     */
    private fun check(): Account? {
        // DBManager's first record is the account auto-login uses. A null means nothing is saved,
        // so phone login opens directly, without the initConfig.isAccount choice the TapTap
        // fallbacks make.
        val account = DBManager.getInstance().first
        if (account == null) {
            LoginManager.getInstance().phoneLogin(null)
            ReplaceableUIManager.closeUserInterface("Common.Loading")
            return null
        }
        return account
    }

    /**
     * 开始验证本地token
     */
    private fun startVerify(account: Account, isTemp: Boolean) {
        // Guest verification ignores the passed account and sends only device data, and TapTap
        // uses the TapTap SDK's current access token. Every other type sends the stored uid and
        // token, and both must be non-null or the !! below throws before any request.
        when (account.type) {
            Account.TYPE_GUEST -> {
                guestAccountVerify()
            }
            Account.TYPE_TAPTAP -> {
                tapTapAccountVerify(account, isTemp)
            }
            else -> {
                MDKTracker.traceLogin(3, 5)
                // The reply flags are checked in a fixed order: reactivation, device grant, safe
                // phone, then the real-name checks inside goRealNameOrSuccess. The first flag that
                // is set decides the outcome, so a reply needing both reactivation and a safe
                // phone only reaches reactivation.
                val observable = verifyToken(account.uid!!, account.token!!)
                compositeSubscription.add(observable.subscribe(object : SimpleSubscriber<PhoneLoginEntity>() {
                    public override fun call(phoneLoginResult: PhoneLoginEntity) {
                        MDKTracker.traceLogin(3, 6)
                        // Old credentials get exactly one try: when isTemp is set, both the
                        // success and error callbacks remove the mdk_old_auto_login preference and
                        // LoginManager's copy before anything else.
                        if (isTemp) {
                            PreferenceTools.removeString(
                                ComboApplication.getContext(),
                                "mdk_old_auto_login"
                            )
                            LoginManager.getInstance().clearOldAutoLogin()
                        }
                        if (phoneLoginResult.isReactiveRequired) {
                            // The account is kept as loggingAccount before navigating, for use by
                            // the reactivation flow, with the reply's reactivation ticket.
                            account.reactivateTicket = phoneLoginResult.account.toAccount().reactivateTicket
                            MDKConfig.getInstance().loggingAccount = account
                            ReactivateAccountActivity.navigate()
                            ReplaceableUIManager.closeUserInterface("Common.Loading")
                            return
                        }

                        /** 设备校验 */
                        if (phoneLoginResult.isDeviceGrantRequired) {
                            // A device-grant reply counts as a failed auto login. Manual login is
                            // reopened, phone login for phone accounts and account login
                            // otherwise, and LoginManager receives the account's type and login
                            // name.
                            MDKTools.analysisReport("autologin_fail")
                            PreferenceTools.saveBoolean(
                                ComboApplication.getContext(),
                                "login_status",
                                true
                            )
                            if (account.type == Account.TYPE_PHONE) {
                                LoginManager.getInstance().phoneLogin(null)
                            } else {
                                LoginManager.getInstance().accountLogin(null)
                            }
                            // This uses account.getType(isTemp), while onError below copies
                            // account.type directly.
                            LoginManager.getInstance().type = account.getType(isTemp)
                            LoginManager.getInstance().account = account.loginAccount
                            ReplaceableUIManager.showToast(MDKTools.getString("re_login"))
                            ReplaceableUIManager.closeUserInterface("Common.Loading")
                            return
                        }
                        // The account is rebuilt from the server reply and then given the local
                        // account's type and login name. toAccount() must not return null, or the
                        // !! on the next line throws.
                        val backAccount = phoneLoginResult.account.toAccount()
                        backAccount!!.setType(account.getType(isTemp))
                        backAccount.loginAccount = account.loginAccount


                        // 绑定安全手机
                        if (phoneLoginResult.isSafeMobileRequired) {
                            // 隐藏当前界面
                            ComboApplication.getCurrentActivity()?.window?.decorView?.visibility =
                                View.GONE
                            // uid and token of the returned account must be non-null; an account
                            // with no e-mail binds its safe phone without the e-mail step.
                            BindManager.instance.bindSafePhone(object :
                                BindSafePhoneCallback {
                                // The current activity's decor view was hidden before binding, and
                                // both callbacks make it visible again; any new callback path
                                // needs the same restore. On success, login continues into the
                                // real-name checks before the view is restored.
                                override fun onSuccess() {
                                    goRealNameOrSuccess(phoneLoginResult, backAccount)

                                    // 恢复当前界面
                                    ComboApplication.getCurrentActivity()?.window?.decorView?.visibility =
                                        View.VISIBLE
                                }

                                // A failed bind ends auto login: LoginManager.selectUi() takes
                                // over and the loading interface is closed.
                                override fun onFailed() {
                                    LoginManager.getInstance().selectUi()
                                    ReplaceableUIManager.closeUserInterface("Common.Loading")

                                    // 恢复当前界面
                                    ComboApplication.getCurrentActivity()?.window?.decorView?.visibility =
                                        View.VISIBLE
                                }
                            }, backAccount.uid!!, backAccount.token!!, backAccount.email ?: "")
                            // Returning here makes the bind callbacks the only place
                            // goRealNameOrSuccess runs for this reply, so it is not called twice.
                            return
                        }

                        goRealNameOrSuccess(phoneLoginResult, backAccount)
                    }

                    // Every error, including network failures, ends in manual login for this
                    // account.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        MDKTracker.traceLogin(3, 7)
                        if (isTemp) {
                            PreferenceTools.removeString(
                                ComboApplication.getContext(),
                                "mdk_old_auto_login"
                            )
                            LoginManager.getInstance().clearOldAutoLogin()
                        }
                        // Only a token-invalid APIException on a stored account removes its row.
                        // Other errors, or a temporary account, leave the database unchanged.
                        if (e is APIException && e.isTokenInvalid && !isTemp) {
                            DBManager.getInstance().deleteById(account.id)
                        }
                        PreferenceTools.saveBoolean(
                            ComboApplication.getContext(),
                            "login_status",
                            true
                        )
                        //自动登录失败 弹输入框
                        if (account.type == Account.TYPE_PHONE) {
                            // Phone accounts return to phone login, and every other type goes to
                            // account login.
                            LoginManager.getInstance().phoneLogin(null)
                        } else {
                            LoginManager.getInstance().accountLogin(null)
                        }
                        ReplaceableUIManager.closeUserInterface("Common.Loading")

                        //重新从数据库设置type、account
                        LoginManager.getInstance().type = account.type
                        // LoginManager is given the stored type and login name of the account that
                        // failed, for the login screen just opened.
                        LoginManager.getInstance().account = account.loginAccount
                        MDKTools.analysisReport("autologin_fail")
                    }

                    // Supplies the message SimpleSubscriber uses for API errors on this request,
                    // looked up by the key token_invalid.
                    override fun getAPIExceptionShow(): String {
                        return MDKTools.getString("token_invalid")
                    }
                }))
            }
        }
    }

    /**
     * 开始游客账户Token验证
     */
    private fun guestAccountVerify() {
        // client
        val params: MutableMap<String, Any> = HashMap()
        // No uid or token is sent. The guest request carries only the client type and GameConfig's
        // device id here, plus the game version in the body.
        params["client"] = SDKInfo.getClientType()
        val gameConfig: GameConfig = MDKConfig.getInstance().getGameConfig()
        params["device"] = gameConfig.deviceId
        // body
        val body: MutableMap<String, Any> = HashMap()
        body["g_version"] = SDKInfo.getCallerInfo().gameVersion
        // completeSign combines params and body into the signed RequestBody that guestLogin posts,
        // so both maps must be filled before this call.
        val mapParams = HttpCompleteUtils.completeSign(params, body)
        val observable: Observable<GuestLoginEntity> = guestLogin(mapParams)
        compositeSubscription.add(observable.subscribe(object : SimpleSubscriber<GuestLoginEntity>() {
            public override fun call(result: GuestLoginEntity) {
                val backAccount = result.obtainGuest()
                MDKConfig.getInstance().currentAccount =
                    DBManager.getInstance().saveGuestAccount(backAccount)
                // The third argument is true here and false in goRealNameOrSuccess; these are the
                // only two loginResult calls in this class.
                LoginManager.getInstance()
                    .loginResult(backAccount.uid, backAccount.token, true)
                LoginSuccessTipsManager.getInstance().showOld()

                MDKTools.analysisReport("autologin_success")

                // The guest and TapTap paths close currentInterfaceId, while the uid/token path
                // closes "Common.Loading".
                ReplaceableUIManager.closeUserInterface(currentInterfaceId)
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                PreferenceTools.saveBoolean(
                    ComboApplication.getContext(),
                    "login_status",
                    true
                )
                // On any guest error, login_status is set and LoginManager.selectUi() takes over;
                // nothing is deleted from the database on this path.
                LoginManager.getInstance().selectUi()
                MDKTools.analysisReport("autologin_fail")
                ReplaceableUIManager.closeUserInterface(currentInterfaceId)
            }
        }))
    }

    /**
     * TapTap账户Token验证
     */
    private fun tapTapAccountVerify(account: Account, isTemp: Boolean) {
        // A stored TapTap record is only usable together with the TapTap SDK's current access
        // token.
        val accessToken: AccessToken? = AccessToken.getCurrentAccessToken()
        if (accessToken == null) {
            LogUtils.d("access token is null")
            // With no token, the stored TapTap record is deleted. If a non-TapTap account remains
            // (firstNotTapTap), selectUi() runs; otherwise initConfig.isAccount picks phone login
            // (false) or account login (true).
            DBManager.getInstance().deleteById(account.id)
            if (DBManager.getInstance().firstNotTapTap == null) {
                if (!MDKConfig.getInstance().initConfig.isAccount) {
                    LoginManager.getInstance().phoneLogin(null)
                } else {
                    LoginManager.getInstance().accountLogin(null)
                }
            } else {
                LoginManager.getInstance().selectUi()
            }
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
            return
        }

        // The same fallback runs when mac_key or kid is empty. This time it also sets
        // login_status, using MDKConfig's activity as the context, and shows the re-login toast.
        if (StringUtils.isEmpty(accessToken.mac_key, accessToken.kid)) {
            PreferenceTools.saveBoolean(
                MDKConfig.getInstance().activity,
                "login_status",
                true
            )
            ReplaceableUIManager.showToast(MDKTools.getString("re_login"))
            DBManager.getInstance().deleteById(account.id)
            if (DBManager.getInstance().firstNotTapTap == null) {
                if (!MDKConfig.getInstance().initConfig.isAccount) {
                    LoginManager.getInstance().phoneLogin(null)
                } else {
                    LoginManager.getInstance().accountLogin(null)
                }
            } else {
                LoginManager.getInstance().selectUi()
            }
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
            return
        }





        // mac_key and kid are exchanged through TapTapManager for a PhoneLoginEntity, and the
        // reply is then checked in the same flag order as the uid/token path.
        compositeSubscription.add(TapTapManager.instance
            .compileTaptapModel(accessToken.mac_key, accessToken.kid, false)
            .subscribe(object : SimpleSubscriber<PhoneLoginEntity?>() {
                public override fun call(result: PhoneLoginEntity?) {
                    if (result == null) return
                    if (result.isReactiveRequired) {
                        account.reactivateTicket = result.account.toAccount().reactivateTicket
                        MDKConfig.getInstance().loggingAccount = account
                        ReactivateAccountActivity.navigate()
                        ReplaceableUIManager.closeUserInterface("Common.Loading")
                        return
                    }
                    /** 设备校验 */
                    if (result.isDeviceGrantRequired) {
                        MDKTools.analysisReport("autologin_fail")
                        PreferenceTools.saveBoolean(
                            ComboApplication.getContext(),
                            "login_status",
                            true
                        )
                        // Here the device-grant case picks phone or account login by
                        // initConfig.isAccount rather than by account type, and does not set
                        // LoginManager's type or account.
                        if (!MDKConfig.getInstance().initConfig.isAccount) {
                            LoginManager.getInstance().phoneLogin(null)
                        } else {
                            LoginManager.getInstance().accountLogin(null)
                        }
                        ReplaceableUIManager.showToast(MDKTools.getString("re_login"))
                        ReplaceableUIManager.closeUserInterface("Common.Loading")
                        return
                    }
                    // The TapTap record is saved before the safe-phone check, so currentAccount is
                    // set even while a bind is pending. goRealNameOrSuccess later saves it again
                    // through saveOrUpdate.
                    val backAccount = result.account.toTapTapAccount()
                    backAccount.loginAccount = account.loginAccount
                    backAccount.setType(Account.TYPE_TAPTAP)
                    MDKConfig.getInstance().currentAccount =
                        DBManager.getInstance().saveOrUpdate(backAccount)

                    // 绑定安全手机
                    if (result.isSafeMobileRequired) {
                        // 隐藏当前界面
                        ComboApplication.getCurrentActivity()?.window?.decorView?.visibility =
                            View.GONE

                        BindManager.instance.bindSafePhone(object : BindSafePhoneCallback {
                            override fun onSuccess() {
                                goRealNameOrSuccess(result, backAccount)

                                // 恢复当前界面
                                ComboApplication.getCurrentActivity()?.window?.decorView?.visibility =
                                    View.VISIBLE
                            }

                            override fun onFailed() {
                                ReplaceableUIManager.closeUserInterface("Common.Loading")
                                LoginManager.getInstance().selectUi()
                                // 恢复当前界面
                                ComboApplication.getCurrentActivity()?.window?.decorView?.visibility =
                                    View.VISIBLE
                            }
                        }, backAccount.uid!!, backAccount.token!!, backAccount.email ?: "")


                        return
                    }
                    goRealNameOrSuccess(result, backAccount)
                }

                override fun onError(e: Throwable?) {
                    super.onError(e)
                    // Only ACCOUNT_INVALID deletes the TapTap record; any other error keeps it and
                    // still falls back to manual login.
                    if (e is APIException && e.code == APIException.ACCOUNT_INVALID) {
                        DBManager.getInstance().deleteById(account.id)
                    }
                    PreferenceTools.saveBoolean(
                        ComboApplication.getContext(),
                        "login_status",
                        true
                    )
                    if (!MDKConfig.getInstance().initConfig.isAccount) {
                        LoginManager.getInstance().phoneLogin(null)
                    } else {
                        LoginManager.getInstance().accountLogin(null)
                    }
                    ReplaceableUIManager.closeUserInterface("Common.Loading")
                    MDKTools.analysisReport("autologin_fail")
                }
            })
            ?: run {
                MDKTools.analysisReport("taptap mac key or kid is empty")
                PreferenceTools.saveBoolean(
                    ComboApplication.getContext(),
                    "login_status",
                    true
                )
                ReplaceableUIManager.showToast(MDKTools.getString("re_login"))
                DBManager.getInstance().deleteById(account.id)
                //自动登录失败 弹输入框

                if (DBManager.getInstance().firstNotTapTap == null) {
                    if (!MDKConfig.getInstance().initConfig.isAccount) {
                        LoginManager.getInstance().phoneLogin(null)
                    } else {
                        LoginManager.getInstance().accountLogin(null)
                    }
                } else {
                    LoginManager.getInstance().selectUi()
                }
                return
            })
    }

    // 进行实名流程
    fun goRealNameOrSuccess(result: PhoneLoginEntity, backAccount: Account) {
        // Saving first means currentAccount holds the verified account on every branch below,
        // including the branches that hand off to other screens.
        MDKConfig.getInstance().currentAccount =
            DBManager.getInstance().saveOrUpdate(backAccount)
        // 需要新增实名
        if (result.needBindRealName()) {
            // RealNameManager opens in TYPE_LOGIN mode, and its callbacks only report analytics.
            // The interface is closed as soon as open() returns, without waiting for those
            // callbacks.
            RealNameManager.getInstance().open(object : RealNameCallback {
                override fun onSuccess() {
                    MDKTools.analysisReport("autologin_success")
                }

                override fun onFailed() {
                    MDKTools.analysisReport("autologin_fail")
                }

            }, RealNameManager.TYPE_LOGIN)
            ReplaceableUIManager.closeUserInterface(currentInterfaceId)
        } else if (result.needModifyRealName()) {
            // The modify and face-verify branches receive the whole reply, and this class neither
            // closes an interface nor calls loginResult for them.
            ModifyRealNameActivity.navigate(result)
        } else if (result.needRealPerson()) {
            FaceVerifyActivity.navigate(result)
        } else {
            // 自动登录成功
            MDKTools.analysisReport("autologin_success")
            // Only the branch with no real-name step completes login from this class, passing
            // false and closing "Common.Loading".
            LoginManager.getInstance()
                .loginResult(backAccount.uid, backAccount.token, false)
            LoginSuccessTipsManager.getInstance().showOld()
            ReplaceableUIManager.closeUserInterface("Common.Loading")
        }
    }

    /**
     * A new ApiServer client for MdkDomain.baseSdkLogin is created on each call, and the
     * guestLogin call is passed through HttpUtils.compose.
     */
    fun guestLogin(body: RequestBody?): Observable<GuestLoginEntity> {
        return HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkLogin
            ).guestLogin(body)
        )
    }

    /**
     * 自动登录
     */
    private fun verifyToken(uid: String, token: String): Observable<PhoneLoginEntity> {
        // The body is JSON built from a two-key map. For example, uid "1001" and token "abc"
        // become {"uid":"1001","token":"abc"}, with key order following HashMap iteration, and the
        // body is sent to autoLogin as application/json; charset=utf-8.
        val params: MutableMap<String, String> = HashMap()
        params["uid"] = uid
        params["token"] = token
        val api = HttpUtils.create(
            ApiServer::class.java,
            MdkDomain.baseSdkLogin
        )
        return HttpUtils.compose(
            api.autoLogin(
                RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    GsonUtils.toString(params)
                )
            )
        )
    }

    /**
     * This answers BaseInterfacePresenter's needTraceUIStack query with a fixed false for every
     * instance.
     */
    override fun needTraceUIStack(): Boolean {
        return false
    }
}
