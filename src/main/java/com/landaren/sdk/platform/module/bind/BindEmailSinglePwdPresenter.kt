/*
 * Presenter for a screen that binds the current guest account to an email account, either by
 * logging in to an existing email account or by finishing an email registration. The email path
 * runs through `sendCaptcha` (optionally with a human-check result from `startMMT`), and the login
 * path runs `login` → `ManMachineVerify` → `realLogin`. Both paths store the logged-in account as
 * `MDKConfig.tempAccount` and then either call `startBinding` directly or go through real-name
 * verification first. `startBinding` and `goRealName` read `tempAccount`, so it must be set before
 * either is called, and a failed bind clears it.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.LoginEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.support.ToastUtils
import org.json.JSONObject
import java.util.HashMap

class BindEmailSinglePwdPresenter(activity: BindEmailSinglePwdActivity) :
    BaseRegisterEmailPresenter<BindEmailSinglePwdActivity>(activity,
        BindEmailSinglePwdModel()) {

    /**
     * 发送验证码
     */
    fun sendCaptcha(
        email: String?,
        mmtKey: String?,
        geetestChallenge: String?,
        geetestValidate: String?,
        geetestSeccode: String?,
    ) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(MDKTools.getString("email_empty"))
            return
        }
        var mmtEntity: MMTEntity? = null
        // The human-check payload is attached only when `mmtKey` is non-empty and
        // `StringUtils.isEmpty` reports the three codes as not empty; otherwise `null` is sent and
        // the request goes out without it.
        if (!TextUtils.isEmpty(mmtKey) && !StringUtils.isEmpty(geetestChallenge,
                geetestValidate,
                geetestSeccode)
        ) {
            mmtEntity = MMTEntity()
            mmtEntity.key = mmtKey!!
            mmtEntity.geetestChallenge = geetestChallenge!!
            mmtEntity.geetestValidate = geetestValidate!!
            mmtEntity.geetestSeccode = geetestSeccode!!
        }
        // `email!!` cannot throw here, because `TextUtils.isEmpty` returns true for null and the
        // check above already returned in that case.
        compositeSubscription.add(mModel.sendEmailCaptcha("regist", email!!, mmtEntity)
            .subscribe(object : ProgressSubscriber<Any>() {
                override fun call(data: Any?) {
                    ToastUtils.show(String.format(MDKTools.getString("send_mail_success"), email))
                    //发送验证码成功
                    mActivity.getCaptchaSuccess()
                }
            }))
    }

    /**
     * Email and password are ignored; only the check type and its payloads are forwarded to the
     * activity.
     */
    override fun startMMT(type: Int, gee: JSONObject?, ali: String, email: String, password: String) {
        mActivity.startMMT(type,gee,ali)
    }

    /**
     * 初始化mmt
     */
    fun startMMT(email: String?) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(MDKTools.getString("username_empty"))
            return
        }
        compositeSubscription.add(
            mModel.createMMT("2")
                .subscribe(object : ProgressSubscriber<CreateMMTEntity?>() {
                    override fun call(data: CreateMMTEntity?) {
                        data?.run {
                            // A gee-type check hands the activity a JSON payload, and any other
                            // check passes the ali scene string; a null response does nothing.
                            if (isGee) {
                                mActivity.startMMT(TYPE_GEE, toGeeJson())
                            } else {
                                mActivity.startMMT(TYPE_ALI, ali = mmtData?.aliScene!!)
                            }
                        }
                    }
                }))
    }

    /**
     * 登录
     */
    fun login(username: String?, password: String?) {
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(MDKTools.getString("username_empty"))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(MDKTools.getString("password_empty"))
            return
        }
        // Counts characters: "abc12" (5) is rejected, while "abc123" (6) passes.
        if (password!!.length < 6) {
            ToastUtils.show(MDKTools.getString("invaild_password"))
            return
        }
        // The actual login is sent only from `passed`, so if the check does not pass, no login
        // request is made.
        ManMachineVerify.verify(mActivity.sdkActivity,
            "/shield/api/login",
            "login", null, null, username,
            object : ManMachineVerify.MMVerifyCallback() {
                override fun passed(mmv: String) {
                    realLogin(username, password, mmv)
                }
            })
    }

    private fun realLogin(username: String?, password: String?, mmv: String?) {
        compositeSubscription.add(
            mModel.login(username, password, mmv).subscribe(object :
                PhoneLoginEntityProgressSubscriber(mActivity.sdkActivity) {
                override fun getNoticeText(): String {
                    return MDKTools.getString("phone_message_request")
                }

                override fun call0(parentEntity: PhoneLoginEntity) {
                    val account = parentEntity.account
                    val loginAccount = account.toAccount()
                    loginAccount.loginAccount = username
                    loginAccount.type = Account.TYPE_ACCOUNT
                    // Stored before any branch, because `startBinding` and the real-name return
                    // path both read the pending account from `tempAccount`.
                    MDKConfig.getInstance().tempAccount = loginAccount
                    // When the device needs a grant, control moves to the login verification flow.
                    // The intent extras carry the credentials and the single-bind flag so that
                    // flow can return to this screen, and the return stops binding for now.
                    if (parentEntity.isDeviceGrantRequired) {
                        val onLoginSuccess = Intent()
                        onLoginSuccess.putExtra("back_model", "com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity")
                        onLoginSuccess.putExtra("username", username)
                        onLoginSuccess.putExtra("password", password)
                        onLoginSuccess.putExtra("bind_single_type", true)
                        LoginManager.getInstance().startLoginVerify(
                            mActivity.sdkActivity,
                            account.verifyMobile,
                            account.verifyType,
                            !TextUtils.isEmpty(account.mobile),
                            !TextUtils.isEmpty(account.safeMobile),
                            onLoginSuccess,
                            parentEntity
                        )
                        return
                    }
                    // The layout is hidden while the safe-phone binding runs and is shown again on
                    // both success and failure, but only success continues to bind or real-name.
                    if (parentEntity.isSafeMobileRequired) { //需要绑定安全手机
                        mActivity.mLayout?.visibility = View.GONE
                        BindManager.instance
                            .bindSafePhone(object : BindSafePhoneCallback {
                                override fun onSuccess() {
                                    goBindOrRealName(account, loginAccount, username, password)
                                    mActivity.mLayout?.visibility = View.VISIBLE
                                }

                                override fun onFailed() {
                                    mActivity.mLayout?.visibility = View.VISIBLE
                                }

                            }, loginAccount.uid, loginAccount.token, loginAccount.email)
                        return
                    }
                    goBindOrRealName(account, loginAccount, username, password)
                }

            })
        )
    }

    //判断需不需要实名认证
    fun goBindOrRealName(
        account: LoginEntity,
        loginAccount: Account,
        username: String?,
        password: String?,
    ) {
        // A real-name-verified account is bound at once; otherwise real-name verification opens
        // first, with an intent carrying credentials, uid and token so it can come back to this
        // screen.
        if (account.isRealName()) {
            MDKTools.analysisReport("guest_email_registered_success")
            startBinding()
        } else {
            val backIntent = Intent()
            backIntent.putExtra("username", username)
            backIntent.putExtra("password", password)
            backIntent.putExtra("uid",
                loginAccount.uid)
            backIntent.putExtra("token", loginAccount.token)
            backIntent.putExtra("bind_single_type", true)
            RealNameManager.getInstance().open(
                "com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity",
                backIntent,
                RealNameManager.TYPE_BIND)
        }
    }

    /**
     * Registration path: builds the same kind of temporary account as `realLogin` does, then binds
     * it or sends it to real-name verification depending on `isRealName`.
     */
    override fun finish(email: String?, password: String?, entity: PhoneLoginEntity) {
        val account = entity.account.toAccount()
        account.loginAccount = email
        account.type = Account.TYPE_ACCOUNT
        MDKConfig.getInstance().tempAccount = account
        MDKTools.analysisReport("guest_email_unregistered_success")
        if (entity.account.isRealName()) {
            startBinding()
            return
        } else {
            goRealName(email, password)
        }
    }

    /**
     * 绑定
     */
    fun startBinding() {
        // `guest_id` comes from the current (guest) account, while `aid` and `token` come from the
        // pending `tempAccount`; `completeSign` signs the whole map before it is sent.
        val params: MutableMap<String, Any?> = HashMap()
        params["guest_id"] = MDKConfig.getInstance().currentAccount.uid
        params["device"] = MDKConfig.getInstance().gameConfig.deviceId
        params["aid"] = MDKConfig.getInstance().tempAccount.uid
        params["region"] = MDKConfig.getInstance().gameConfig.region
        params["token"] = MDKConfig.getInstance().tempAccount.token
        compositeSubscription.add(mModel.bind(HttpCompleteUtils.completeSign(params))
            .subscribe(object : ProgressSubscriber<Any>() {
                override fun call(data: Any) {
                    // Read before `temp2Current`, because after that call `currentAccount` no
                    // longer refers to the guest, so the old uid would be lost.
                    val oldUid = MDKConfig.getInstance().currentAccount.uid
                    val newUid = MDKConfig.getInstance().tempAccount.uid
                    val newToken = MDKConfig.getInstance().tempAccount.token

                    MDKConfig.getInstance().temp2Current()

                    // Persist the new current account (the saved record becomes current) before
                    // deleting the guest row, so the local store always holds one of the two accounts.
                    MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(MDKConfig.getInstance().currentAccount)
                    DBManager.getInstance().deleteGuest()

                    // The screen closes before the callbacks and tips run.
                    mActivity.sdkActivity.finish()

                    // The bind callback fires only if the new account has a mobile, and the
                    // real-name callback only if it has an identity card; both receive the new
                    // uid.
                    if (!TextUtils.isEmpty(MDKConfig.getInstance().currentAccount.mobile)) {
                        InitManager.getInstance().callBindCallback(newUid)
                    }

                    if (!TextUtils.isEmpty(MDKConfig.getInstance().currentAccount.identityCard)) {
                        InitManager.getInstance().callRealNameCallback(newUid)
                    }
                    BindManager.instance.bindSuccessTips(
                        MDKConfig.getInstance().currentAccount.loginAccount,
                        oldUid, newUid, newToken)
                    MDKTools.analysisReport("guest_email_bind")
                }

                override fun getNoticeText(): String {
                    return MDKTools.getString("bind_request")
                }

                // Clearing `tempAccount` on failure leaves no pending account behind before the
                // base class handles the error.
                override fun onError(e: Throwable?) {
                    MDKConfig.getInstance().tempAccount = null
                    super.onError(e)
                }
            })
        )
    }

    /**
     * Relies on `finish` having set `tempAccount`, because the `!!` calls throw if it is null.
     */
    private fun goRealName(email: String?, password: String?) {
        val backIntent = Intent()
        backIntent.putExtra("username", email)
        backIntent.putExtra("password", password)
        backIntent.putExtra("uid",
            MDKConfig.getInstance().tempAccount!!.uid)
        backIntent.putExtra("token", MDKConfig.getInstance().tempAccount!!.token)
        backIntent.putExtra("bind_single_type", true)
        RealNameManager.getInstance().open(
            "com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity",
            backIntent,
            RealNameManager.TYPE_BIND)
    }

    companion object {
        /**
         * Passed to the activity's `startMMT` to tell it which payload is supplied: JSON for
         * `TYPE_GEE`, a scene string for `TYPE_ALI`.
         */
        const val TYPE_GEE = 1
        const val TYPE_ALI = 2
    }
}
