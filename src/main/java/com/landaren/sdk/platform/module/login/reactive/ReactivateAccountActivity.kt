/*
 * Drives a screen that reactivates the logging account by sending its reactivateTicket, then
 * routes the returned PhoneLoginEntity into one of several follow-up flows. The constructor shows
 * ReactivateAccountLayout and wires the main button to the request and the close button to back
 * navigation. On success, afterLogin picks a path: binding a pending tempAccount (startBinding, or
 * createTicket then startTapTapBinding when a mac_key extra is present), device verification,
 * safe-phone binding, or realNameCheck. Each subscription is kept in compositeSubscription and
 * cancelled in onDestroy, and most paths finish sdkActivity before handing off to a manager. The
 * companion navigate overloads start SdkActivity with this class name in the "model" extra.
 */
package com.landaRen.sdk.platform.module.login.reactive

import android.content.Intent
import android.text.TextUtils
import android.view.View
import rx.subscriptions.CompositeSubscription
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.entity.TicketEntity
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity
import com.landaRen.support.http.APIException
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.Base64Utils
import com.landaRen.support.utils.GsonUtils
import com.landaren.combo.support.ToastUtils

/**
 * Runs inside SdkActivity as a BaseActivity module; the mac_key, kid, code and back_model extras
 * set by navigate decide which branches afterLogin and getBackData take.
 */
class ReactivateAccountActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {

    /**
     * Holds every request started here so that onDestroy can cancel pending callbacks, which would
     * otherwise finish the activity or change MDKConfig after the screen is gone.
     */
    var compositeSubscription = CompositeSubscription()

    private val mLayout: ReactivateAccountLayout =
        ReactivateAccountLayout(sdkActivity)

    init {
        sdkActivity.setContentView(mLayout)
        MDKTracker.trace(MDKTracker.ACTIVE_REVEAL)
        mLayout.setMainStyleListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A tap does nothing when no account is logging, because the request needs that
                // account's reactivateTicket.
                val account = MDKConfig.getInstance().loggingAccount
                account?.let {
                    MDKTracker.trace(MDKTracker.ACTIVE_REQUEST)
                    // The result is handled in call0, and getNoticeText supplies the login_request
                    // string for the subscriber's notice.
                    val subscription = ReactivateAccountService.reactivateAccount(it.reactivateTicket)
                        .subscribe(object :
                            PhoneLoginEntityProgressSubscriber(sdkActivity) {
                            override fun call0(info: PhoneLoginEntity) {
                                MDKTracker.trace(MDKTracker.ACTIVE_REQUEST_SUCCESS)
                                ReactivateAccountService.reactivateAccount(it.reactivateTicket)
                                // type 4: TapTap account
                                val reactiveAccount = if (it.type == Account.TYPE_TAPTAP) {
                                    info.account.toTapTapAccount()
                                } else {
                                    info.account.toAccount()
                                }
                                // type and loginAccount are taken from the logging account rather
                                // than the response, so the reactivated account keeps the way the
                                // user signed in; getBackData and later branches read these
                                // fields.
                                reactiveAccount.type = it.type
                                reactiveAccount.loginAccount = it.loginAccount
                                afterLogin(
                                    reactiveAccount,
                                    info
                                )
                            }

                            override fun getNoticeText(): String {
                                return MDKTools.getString("login_request")
                            }

                            override fun onError(e: Throwable) {
                                // super.onError runs the subscriber's default error handling
                                // before the failure is traced.
                                super.onError(e)
                                MDKTracker.trace(MDKTracker.ACTIVE_REQUEST_FAILED)
                            }
                        })
                    compositeSubscription.add(subscription)
                }
            }
        })

        mLayout.setCloseOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The screen is finished first, then the close is traced and back navigation runs
                // with true. With no screen to go back to (auto login opened it) the login is
                // cancelled.
                sdkActivity.finish()
                MDKTracker.trace(MDKTracker.ACTIVE_CLOSE)
                onBackPressed(true)
                if (TextUtils.isEmpty(backModel)) LoginManager.getInstance().loginCancel()
            }
        })
    }

    /**
     * Branches in a fixed priority: a pending tempAccount comes before device grant, which comes
     * before safe mobile, and only then realNameCheck. With tempAccount set and a mac_key extra,
     * the third-party bind chain starts and the method returns at once; without mac_key,
     * reactiveAccount replaces tempAccount, so startBinding later binds the reactivated account to
     * the current guest.
     */
    fun afterLogin(reactiveAccount: Account, entity: PhoneLoginEntity) {
        val config = MDKConfig.getInstance()
        if (config.tempAccount != null) {        //存在临时账号时进行绑定
            val macKey = intent.getStringExtra("mac_key")
            if (macKey != null) {
                // mobile, not loginAccount, is passed on; goRealNameOrBack later stores it as the
                // loginAccount of a TYPE_PHONE account.
                val loginAccount = reactiveAccount.mobile
                createTicket(
                    entity,
                    loginAccount, reactiveAccount.uid,
                    reactiveAccount.token,
                    macKey,
                    intent.getStringExtra("kid")
                )
                return
            } else {
                config.tempAccount = reactiveAccount
            }
            // When real-name binding is required first, the screen closes and RealNameManager
            // opens the guest bind-phone module with TYPE_BIND, forwarding the code extra given to
            // navigate(code, backModel).
            if (entity.needBindRealName()) {
                sdkActivity!!.finish()
                val data = Intent()
                data.putExtra("code", intent.getStringExtra("code"))
                data.putExtra("uid", reactiveAccount.uid)
                data.putExtra("token", reactiveAccount.token)
                RealNameManager.getInstance()
                    .open("com.landaRen.sdk.platform.module.bind.GuestBindPhoneActivity", data, RealNameManager.TYPE_BIND)
            } else {
                startBinding(reactiveAccount)
            }
        } else if (entity.isDeviceGrantRequired()) {
            // The account is saved and made current before startLoginVerify gets the verify
            // mobile, the verify type and whether mobile and safe mobile are set; the screen is
            // finished only afterwards.
            config.currentAccount =
                DBManager.getInstance().saveOrUpdate(reactiveAccount)
            LoginManager.getInstance().startLoginVerify(
                sdkActivity, entity.account.verifyMobile, entity.account.verifyType,
                !TextUtils.isEmpty(entity.account.mobile), !TextUtils.isEmpty(entity.account.safeMobile), entity
            )
            sdkActivity!!.finish()
        } else if (entity.isSafeMobileRequired()) {
            config.currentAccount =
                DBManager.getInstance().saveOrUpdate(reactiveAccount)
            val window = sdkActivity!!.window
            val decorView = window.decorView
            // The window is hidden rather than finished while the safe-phone bind runs, so the
            // activity stays alive for the callback; both callbacks make it visible again.
            decorView.visibility = View.GONE

            BindManager.instance.bindSafePhone(
                object : BindSafePhoneCallback {
                    override fun onSuccess() {
                        realNameCheck(entity, reactiveAccount)
                        val window = sdkActivity!!.window
                        val decorView = window.decorView
                        decorView.visibility = View.VISIBLE
                    }

                    // On failure the screen closes and LoginManager.selectUi is called instead of
                    // continuing to the real-name checks.
                    override fun onFailed() {
                        sdkActivity!!.finish()
                        LoginManager.getInstance().selectUi()

                        val window = sdkActivity!!.window
                        val decorView = window.decorView
                        decorView.visibility = View.VISIBLE
                    }
                },
                reactiveAccount.uid,
                reactiveAccount.token,
                reactiveAccount.email ?: ""
            )
        } else {
            realNameCheck(entity, reactiveAccount)
        }
    }

    /**
     * Finishes the screen and saves reactiveAccount as the current account, then follows the first
     * real-name requirement that applies, in the order bind, modify, real person; with none,
     * loginResult reports the uid and token with false.
     */
    private fun realNameCheck(
        info: PhoneLoginEntity,
        reactiveAccount: Account
    ) {
        sdkActivity!!.finish()
        val config = MDKConfig.getInstance()
        config.currentAccount =
            DBManager.getInstance().saveOrUpdate(reactiveAccount)
        if (info.needBindRealName()) {
            val data = Intent()
            data.putExtra("uid", reactiveAccount.uid)
            data.putExtra("token", reactiveAccount.token)
            // Unlike the guest branch in afterLogin, this passes an empty module name and type 3,
            // and no code extra.
            RealNameManager.getInstance().open("", data, 3)
        } else if (info.needModifyRealName()) {
            ModifyRealNameActivity.navigate(info)
        } else if (info.needRealPerson()) {
            FaceVerifyActivity.navigate(info)
        } else {
            LoginManager.getInstance().loginResult(
                reactiveAccount.uid,
                reactiveAccount.token,
                false
            )
        }
    }

    /**
     * Returning to either of the two login screens named below yields check_agreement_status
     * false, plus the username when the logging account is TYPE_ACCOUNT or TYPE_PHONE with a
     * non-empty loginAccount; any other back target gets backIntent unchanged.
     */
    override fun getBackData(): Intent {
        return if (TextUtils.equals(backModel, "com.landaRen.sdk.platform.module.login.NewAccountLoginActivity") ||
            TextUtils.equals(backModel, "com.landaRen.sdk.platform.module.login.NewPhoneLoginActivity")){
            val backDataIntent = Intent()
            backDataIntent.putExtra("check_agreement_status", false)
            val account = MDKConfig.getInstance().loggingAccount
            if (account != null && !TextUtils.isEmpty(account.loginAccount) &&
                (account.type == Account.TYPE_ACCOUNT || account.type == Account.TYPE_PHONE)
            ) {
                backDataIntent.putExtra("username", account.loginAccount)
            }
            backDataIntent
        } else {
            backIntent
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops the reactivate and bind requests from delivering results to a
        // destroyed screen.
        compositeSubscription.unsubscribe()
    }

    /**
     * Binds tempAccount to the current guest account: guest_id is the current uid, aid is
     * tempAccount's uid, and the token comes from reactiveAccount.
     */
    private fun startBinding(reactiveAccount: Account) {
        val params: MutableMap<String, Any> = mutableMapOf()
        val config = MDKConfig.getInstance()
        val account = config.currentAccount
        params["guest_id"] = account.uid
        val gameConfig = config.gameConfig
        params["device"] = gameConfig.deviceId
        // tempAccount is non-null on this path, since afterLogin calls startBinding only inside
        // its tempAccount branch after assigning reactiveAccount to it.
        params["aid"] = config.tempAccount.uid
        params["region"] = gameConfig.region
        params["token"] = reactiveAccount.token
        val subscribe = HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkLogin
            ).guestBind(HttpCompleteUtils.completeSign(params))
        )
            .subscribe(object : ProgressSubscriber<Any?>() {
                override fun call(t: Any?) {
                    // guestUid, uid and token are captured before temp2Current; after that call
                    // currentAccount is the one saved and the guest record is deleted, so guestUid
                    // still names the replaced guest.
                    val config = MDKConfig.getInstance()
                    val guestUid = config.currentAccount.uid
                    val uid = config.tempAccount.uid
                    val token = config.tempAccount.token
                    config.temp2Current() //绑定成功，设置最新账户信息
                    DBManager.getInstance().saveOrUpdate(config.currentAccount) //保存账户信息
                    DBManager.getInstance().deleteGuest() //删除游客账户
                    sdkActivity!!.finish()
                    // The bind and real-name callbacks fire only when the new current account
                    // already has a mobile or an identity card, and both report the bound uid.
                    if (!TextUtils.isEmpty(
                            MDKConfig.getInstance().currentAccount.mobile
                        )
                    ) {
                        InitManager.getInstance().callBindCallback(uid)
                    }
                    if (!TextUtils.isEmpty(
                            MDKConfig.getInstance().currentAccount.identityCard
                        )
                    ) {
                        InitManager.getInstance().callRealNameCallback(uid)
                    }
                    BindManager.instance.bindSuccessTips(
                        MDKConfig.getInstance().currentAccount.loginAccount,
                        guestUid,
                        uid,
                        token
                    )
                }

                override fun getNoticeText(): String {
                    return MDKTools.getString("bind_request")
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    val config = MDKConfig.getInstance()
                    // Clearing tempAccount means a later afterLogin no longer takes the bind
                    // branch.
                    config.tempAccount = null
                }
            })
        compositeSubscription.add(subscribe)
    }

    /**
     * First step of the third-party bind: requests an action ticket of action_type bind_third for
     * the reactivated uid and token, unsigned, and hands the ticket to startTapTapBinding; an
     * unsuccessful ticket or a request error goes to bindError.
     */
    fun createTicket(
        entity: PhoneLoginEntity,
        loginAccount: String,
        uid: String?,
        token: String?,
        macKey: String?,
        kid: String?
    ) {
        val params = hashMapOf(
            "action_type" to "bind_third",
            "account_id" to uid,
            "game_token" to token
        )
        val subscribe = HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java,
                MdkDomain.baseSdkLogin
            ).createTicket(HttpCompleteUtils.completeNotSign(params as Map<String, Any>))
        ).subscribe(object : ProgressSubscriber<TicketEntity>() {
            override fun call(ticketEntity: TicketEntity) {
                if (ticketEntity.isSuccess) {
                    startTapTapBinding(
                        entity,
                        loginAccount,
                        ticketEntity.ticket,
                        macKey,
                        kid
                    )
                } else {
                    bindError()
                }
            }

            override fun getNoticeText(): String {
                return MDKTools.getString("bind_request")
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                bindError()
            }
        })
        compositeSubscription.add(subscribe)
    }

    fun startTapTapBinding(
        entity: PhoneLoginEntity,
        loginAccount: String,
        ticket: String?,
        macKey: String?,
        kid: String?
    ) {
        // mac_key, kid and client_id are serialized to JSON and Base64-encoded into one
        // access_token, which is sent together with the ticket and thirdparty "tp" in a fresh
        // signed map.
        val params = mutableMapOf<String, Any?>()
        params["mac_key"] = macKey
        params["kid"] = kid
        val config = MDKConfig.getInstance()
        val gameConfig = config.gameConfig
        params["client_id"] = gameConfig.taptapClientId
        val transParams: MutableMap<String, Any?> = mutableMapOf() //全新的参数
        transParams["action_ticket"] = ticket
        transParams["thirdparty"] = "tp"
        transParams["access_token"] =
            Base64Utils.encode(GsonUtils.toString(params).toByteArray())
        val subscribe = HttpUtils.compose(
            HttpUtils.create(
                ApiServer::class.java, MdkDomain.baseSdkLogin
            )
                .taptapBind(HttpCompleteUtils.completeSign(transParams))
        )
            .subscribe(object : ProgressSubscriber<Any?>() {
                override fun call(t: Any?) {
                    val config = MDKConfig.getInstance()
                    //绑定成功，设置最新账户信息
                    config.temp2Current()
                    goRealNameOrBack(entity, loginAccount)
                }

                override fun getNoticeText(): String {
                    return MDKTools.getString("bind_request")
                }

                override fun onError(e: Throwable) {
                    // bindError runs first, so every failure closes the screen and clears
                    // tempAccount; a repeated-bind APIException shows its own toast in place of
                    // the default error handling.
                    bindError()
                    if (e is APIException && e.isBindRepeated) {
                        ToastUtils.show(MDKTools.getString("taptap_tips_phone_bind_repeated"))
                    } else {
                        super.onError(e)
                    }
                }
            })
        compositeSubscription.add(subscribe)
    }

    /**
     * Rebuilds the account from entity.account as TYPE_PHONE with the mobile passed down as
     * loginAccount, saves it as current and closes the screen, then follows the same real-name
     * order as realNameCheck, opening RealNameManager with TYPE_TAPTAP and empty callbacks for the
     * bind case.
     */
    private fun goRealNameOrBack(entity: PhoneLoginEntity, loginAccount: String) {

        val phoneData = entity.account
        val reactiveAccount = phoneData?.toAccount()

        reactiveAccount?.loginAccount = loginAccount
        reactiveAccount?.type = Account.TYPE_PHONE
        val config = MDKConfig.getInstance()
        config.currentAccount =
            DBManager.getInstance().saveOrUpdate(reactiveAccount) //保存账户信息
        sdkActivity!!.finish()
        when {
            entity.needBindRealName() -> {
                RealNameManager.getInstance().open(object : RealNameCallback {
                    override fun onSuccess() {
                    }

                    override fun onFailed() {
                    }
                }, RealNameManager.TYPE_TAPTAP)
            }
            entity.needModifyRealName() -> {
                ModifyRealNameActivity.navigate(entity)
            }
            entity.needRealPerson() -> {
                FaceVerifyActivity.navigate(entity)
            }
            else -> {
                LoginManager.getInstance()
                    .loginResult(reactiveAccount!!.uid, reactiveAccount.token, false)
            }
        }
    }


    /**
     * Shared failure exit of the bind chain: closes the screen, calls
     * LoginManager.phoneLogin(null) and clears tempAccount, so afterLogin will not take the bind
     * branch again.
     */
    private fun bindError() {
        sdkActivity!!.finish()
        LoginManager.getInstance().phoneLogin(null)
        val config = MDKConfig.getInstance()
        config.tempAccount = null
    }

    companion object {
        /**
         * Passing null leaves out back_model, so the close button then also cancels the login.
         */
        fun navigate() {
            navigate(null)
        }

        fun navigate(
            backModel: String?
        ) {
            val config = MDKConfig.getInstance()
            val activity = config.activity
            val intent = Intent(activity, SdkActivity::class.java)
            intent.putExtra("model", "com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity")
            if (!TextUtils.isEmpty(backModel)) {
                intent.putExtra("back_model", backModel)
            }
            // CLEAR_TOP with NEW_TASK brings an existing SdkActivity task forward and clears the
            // screens above it instead of stacking another instance.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            config.activity.startActivity(intent)
        }

        /**
         * Same as navigate(backModel) but adds the code extra, which afterLogin forwards to the
         * guest bind-phone module.
         */
        fun navigate(code: String, backModel: String?) {
            val config = MDKConfig.getInstance()
            val activity = config.activity
            val intent = Intent(activity, SdkActivity::class.java)
            intent.putExtra("model", "com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity")
            if (!TextUtils.isEmpty(backModel)) {
                intent.putExtra("back_model", backModel)
            }
            intent.putExtra("code", code)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            config.activity.startActivity(intent)
        }

        fun navigate(macKey: String?, kid: String?, backModel: String?) {
            val config = MDKConfig.getInstance()
            val activity = config.activity
            val intent = Intent(activity, SdkActivity::class.java)
            // For a non-null, non-empty macKey, afterLogin finds mac_key and takes the third-party
            // bind path; a null macKey also passes this check but reads back as null there,
            // leading to the guest bind instead.
            if (macKey != "") {
                intent.putExtra("mac_key", macKey)
                intent.putExtra("kid", kid)
            }

            intent.putExtra("model", "com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity")
            if (!TextUtils.isEmpty(backModel)) {
                intent.putExtra("back_model", backModel)
            }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            config.activity.startActivity(intent)
        }
    }
}
