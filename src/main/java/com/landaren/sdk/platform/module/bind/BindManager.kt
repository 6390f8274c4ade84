/*
 * Opens the account-binding screens (guest phone, email, safe phone, web pages, Taptap) and routes
 * their results back to the caller. Each native screen is opened as SdkActivity, with a "model"
 * extra naming the screen class to host, started from MDKConfig's current activity. Callers
 * register a callback first, and it is stored in a field on the singleton, so only the latest
 * callback of each kind is kept. The hosted screens then report back through callback,
 * callbackFailed, bindWebFailed or refreshUserData. The web flows also record which bind type was
 * opened, so a later result call can pick the matching account field.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.callback.BindSafePhoneCallback
import com.landaRen.sdk.platform.callback.CheckUserStateCallback
import com.landaRen.sdk.platform.callback.VerifyEmailCallback
import com.landaRen.sdk.platform.callback.WebBindCallback
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.web.WebActivity
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.support.ToastUtils

/**
 * Private constructor: the only instance is the one built by BindManagerHolder and exposed as
 * instance.
 */
class BindManager private constructor() {

    companion object {

        /**
         * Declared var, so it can be reassigned, but it starts as the holder's single object,
         * which the code below also reaches through instance.
         */
        var instance = BindManagerHolder.holder

        const val TYPE_BIND_EMAIL_WEB = 1       //绑定邮箱
        const val TYPE_BIND_MOBILE_WEB = 2      //绑定手机
        const val TYPE_BIND_REALNAME_WEB = 3    //绑定实名信息
        const val TYPE_VERIFY_EMAIL_WEB = 4     //验证邮箱
    }

    private object BindManagerHolder {
        val holder = BindManager()
    }

    /**
     * Set by guestBindPhone before its init check; callback and callbackFailed later report
     * through it.
     */
    private var callback: BindCallback? = null

    var bindSafePhoneCallback: BindSafePhoneCallback? = null

    var verifyEmailCallback: VerifyEmailCallback? = null

    /**
     * Records the last web flow opened, so that bindWebFailed can pick the account field that
     * matches it.
     */
    var webBindType = TYPE_BIND_EMAIL_WEB
    var webBindCallback: WebBindCallback? = null

    /**
     * Starts as the default resource text; the one-argument guestBindPhone resets it to that text
     * on every call.
     */
    var notice: String? = MDKTools.getString("guest_bind_phone_notice")

    /**
     * The notice must be assigned after the delegated call, because that call resets notice to the
     * default and would overwrite the caller's text. The notice is assigned even if the delegated
     * call returns early with a failure.
     */
    fun guestBindPhone(callback: BindCallback?, notice: String?) {
        guestBindPhone(callback)
        this.notice = notice
    }

    /**
     * Checks are ordered: a missing activity fails first, then missing init. Only an existing
     * guest account opens the screen; other accounts get a toast and no callback call.
     */
    fun guestBindPhone(callback: BindCallback?) {
        if (MDKTools.isActivityEmpty()) {
            callback?.onFailed("please init first")
            return
        }
        notice = MDKTools.getString("guest_bind_phone_notice")
        // Stored before the init check, so a later callback() reaches this caller even though init
        // has not yet been confirmed.
        this.callback = callback

        // If init has not run, the caller is told to init first.
        val initManager = InitManager.getInstance()
        if (!initManager.isInit()) {
            LogUtils.e("invoke guestBindPhone but is not init before!")
            callback?.onFailed("please init first")
            return
        }
        val currentAccount = MDKConfig.getInstance().currentAccount

        if (currentAccount != null) {
            // only guest accounts (type 3) can be bound to a phone here
            if (currentAccount.type == Account.TYPE_GUEST) {
                val intentSdkActivity = Intent(MDKConfig.getInstance().activity,
                        SdkActivity::class.java)
                intentSdkActivity.putExtra("model",
                        "com.landaRen.sdk.platform.module.bind.GuestBindPhoneActivity")
                // NEW_TASK lets a non-activity context start the screen; CLEAR_TOP drops any
                // screens above an existing SdkActivity.
                intentSdkActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                MDKConfig.getInstance().activity.startActivity(intentSdkActivity)
            } else {
                ToastUtils.show(MDKTools.getString("guest_bind_failed"))
            }
        } else {
            ToastUtils.show(MDKTools.getString("guest_bind_failed"))
        }
    }

    fun bindEmail() {
        val intentSdkActivity = Intent(MDKConfig.getInstance().activity,
                SdkActivity::class.java)
        intentSdkActivity.putExtra("model", "com.landaRen.sdk.platform.module.bind.BindEmailActivity")
        intentSdkActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        MDKConfig.getInstance().activity.startActivity(intentSdkActivity)
    }

    /**
     * The login flag travels under the extra key "bind_single_type" and the account name under
     * "username".
     */
    fun bindEmailSinglePwd(username: String, login: Boolean) {
        val intentSdkActivity = Intent(MDKConfig.getInstance().activity,
                SdkActivity::class.java)
        intentSdkActivity.putExtra("model", "com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity")
        intentSdkActivity.putExtra("bind_single_type", login)
        intentSdkActivity.putExtra("username", username)
        intentSdkActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        MDKConfig.getInstance().activity.startActivity(intentSdkActivity)
    }

    /**
     * A null or empty email skips verification and goes straight to the phone screen. Otherwise
     * the email is verified first, and uid and token are forwarded unchanged to bindMobile only on
     * success.
     */
    fun bindSafePhone(bindSafePhoneCallback: BindSafePhoneCallback? = null, uid: String? = "", token: String? = "", email: String? = "") {
        this.bindSafePhoneCallback = bindSafePhoneCallback
        if (TextUtils.isEmpty(email)) {
            bindMobile(uid, token)
        } else {
            verifyEmail(object : VerifyEmailCallback {
                override fun onSuccess() {
                    bindMobile(uid, token)
                }

                override fun onFailed() {
                    // Reports through the singleton's field, which is the callback stored on the
                    // first line of this method.
                    instance.bindSafePhoneCallback?.onFailed()
                }
            }, uid, token, email)
        }
    }

    /**
     * Unlike most launchers here, this uses only NEW_TASK without CLEAR_TOP, and so does
     * verifyEmail.
     */
    private fun bindMobile(uid: String? = "", token: String? = "") {
        val intentSdkActivity = Intent(MDKConfig.getInstance().activity,
                SdkActivity::class.java)
        intentSdkActivity.putExtra("model", "com.landaRen.sdk.platform.module.bind.BindSafePhoneActivity")
        intentSdkActivity.putExtra("uid", uid)
        intentSdkActivity.putExtra("token", token)
        intentSdkActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        MDKConfig.getInstance().activity.startActivity(intentSdkActivity)
    }

    private fun verifyEmail(verifyEmailCallback: VerifyEmailCallback? = null, uid: String?, token: String?, email: String?) {
        // The verify callback lives only in this public field, and a new call replaces the
        // previous one.
        this.verifyEmailCallback = verifyEmailCallback
        val intentSdkActivity = Intent(MDKConfig.getInstance().activity,
                SdkActivity::class.java)
        intentSdkActivity.putExtra("model", "com.landaRen.sdk.platform.module.bind.VerifyEmailActivity")
        intentSdkActivity.putExtra("uid", uid)
        intentSdkActivity.putExtra("token", token)
        intentSdkActivity.putExtra("email", email)
        intentSdkActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        MDKConfig.getInstance().activity.startActivity(intentSdkActivity)
    }

    fun bindEmailDoublePwd() {
        val intentSdkActivity = Intent(MDKConfig.getInstance().activity,
                SdkActivity::class.java)
        intentSdkActivity.putExtra("model", "com.landaRen.sdk.platform.module.bind.BindEmailDoublePwdActivity")
        intentSdkActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        MDKConfig.getInstance().activity.startActivity(intentSdkActivity)
    }

    /**
     * Passes the bound phone plus the guest id, aid and token to the tips screen as extras.
     */
    fun bindSuccessTips(phone: String, guestId: String?, aid: String?, token: String?) {
        val intentSdkActivity = Intent(MDKConfig.getInstance().activity,
                SdkActivity::class.java)
        intentSdkActivity.putExtra("model", "com.landaRen.sdk.platform.module.bind.BindSuccessTipsActivity")
        intentSdkActivity.putExtra("phone", phone)
        intentSdkActivity.putExtra("guest_id", guestId)
        intentSdkActivity.putExtra("aid", aid)
        intentSdkActivity.putExtra("token", token)
        intentSdkActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        MDKConfig.getInstance().activity.startActivity(intentSdkActivity)
    }

    /**
     * The callback and type are replaced before the login check, so a call made while logged out
     * still overwrites the previous web flow's state. The URL is the domain template formatted
     * with uid and then token.
     */
    fun openBindEmailWeb(callback: WebBindCallback) {
        webBindCallback = callback
        webBindType = TYPE_BIND_EMAIL_WEB
        if (MDKConfig.getInstance().currentAccount == null) {
            MDKTools.toastOrLog(MDKTools.getString("login_first"))
            return
        }

        WebManager.getInstance().load(String.format(MdkDomain.webBindEmail, MDKConfig.getInstance().currentAccount.uid,
                MDKConfig.getInstance().currentAccount.token), "", null, WebActivity.TYPE_BIND, "")
    }

    /**
     * Same flow as openBindEmailWeb, but using the mobile template and TYPE_BIND_MOBILE_WEB.
     */
    fun openBindMobileWeb(callback: WebBindCallback) {
        webBindCallback = callback
        webBindType = TYPE_BIND_MOBILE_WEB
        if (MDKConfig.getInstance().currentAccount == null) {
            MDKTools.toastOrLog(MDKTools.getString("login_first"))
            return
        }

        WebManager.getInstance().load(String.format(MdkDomain.webBindMobile, MDKConfig.getInstance().currentAccount.uid,
                MDKConfig.getInstance().currentAccount.token), "", null, WebActivity.TYPE_BIND, "")
    }

    /**
     * Same flow, but using the real-name template and TYPE_BIND_REALNAME_WEB.
     */
    fun openRealNameWeb(callback: WebBindCallback) {
        webBindCallback = callback
        webBindType = TYPE_BIND_REALNAME_WEB
        if (MDKConfig.getInstance().currentAccount == null) {
            MDKTools.toastOrLog(MDKTools.getString("login_first"))
            return
        }

        WebManager.getInstance().load(String.format(MdkDomain.webBindRealName, MDKConfig.getInstance().currentAccount.uid,
                MDKConfig.getInstance().currentAccount.token), "", null, WebActivity.TYPE_BIND, "")
    }

    /**
     * Same flow, but using the email verification template and TYPE_VERIFY_EMAIL_WEB.
     */
    fun openVerifyEmailWeb(callback: WebBindCallback) {
        webBindCallback = callback
        webBindType = TYPE_VERIFY_EMAIL_WEB
        if (MDKConfig.getInstance().currentAccount == null) {
            MDKTools.toastOrLog(MDKTools.getString("login_first"))
            return
        }

        WebManager.getInstance().load(String.format(MdkDomain.webVerifyEmail, MDKConfig.getInstance().currentAccount.uid,
                MDKConfig.getInstance().currentAccount.token), "", null, WebActivity.TYPE_BIND, "")
    }

    /**
     * Only one of the two targets fires. With no BindCallback registered, the result goes to
     * InitManager's user-center callback; otherwise it goes to the stored callback's onSuccess.
     */
    fun callback(guestId: String?, aid: String?, token: String?) {
        if (callback == null) {
            InitManager.getInstance().callUserCenterCallback(guestId, aid, token)
        }

        callback?.onSuccess(guestId, aid, token)
    }

    fun callbackFailed() {
        callback?.onFailed("bind failed")
    }

    /**
     * Despite its name, this reports the current account's value for the last opened web type,
     * read from MDKConfig through getBindWebData's defaults, rather than an error.
     */
    fun bindWebFailed() {
        webBindCallback?.onResult(getBindWebData(webBindType))
    }

    /**
     * Fetches fresh user state through LoginManager, then reports the field that matches the given
     * type. For example, type 2 sends mobile to webBindCallback.
     */
    fun refreshUserData(type: Int) {
        LoginManager.getInstance().checkUserState(object : CheckUserStateCallback {
            override fun onResult(email: String?, mobile: String?, idcard: String?, emailVerify: String?) {
                webBindCallback?.onResult(getBindWebData(type, email, mobile, idcard, emailVerify))
            }
        })
    }

    /**
     * The defaults are read from the current account at call time, and a null account makes each
     * of them null. For example, type 4 returns emailVerify, while an unknown type such as 7 falls
     * back to email.
     */
    private fun getBindWebData(type: Int,
                       email: String? = MDKConfig.getInstance().currentAccount?.email,
                       mobile: String? = MDKConfig.getInstance().currentAccount?.mobile,
                       idcard: String? = MDKConfig.getInstance().currentAccount?.identityCard,
                       emailVerify: String? = MDKConfig.getInstance().currentAccount?.emailVerify): String? {
        return when(type) {
            TYPE_BIND_EMAIL_WEB -> email
            TYPE_BIND_MOBILE_WEB -> mobile
            TYPE_BIND_REALNAME_WEB -> idcard
            TYPE_VERIFY_EMAIL_WEB -> emailVerify
            else -> {
                email
            }
        }
    }

    /**
     * Forwards macKey and kid as "mac_key" and "kid" to the Taptap bind screen.
     */
    fun bindTaptap(macKey: String, kid: String) {
        val intentSdkActivity = Intent(MDKConfig.getInstance().activity,
                SdkActivity::class.java)
        intentSdkActivity.putExtra("model", "com.landaRen.sdk.platform.module.bind.BindTaptapActivity")
        intentSdkActivity.putExtra("mac_key", macKey)
        intentSdkActivity.putExtra("kid", kid)
        intentSdkActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        MDKConfig.getInstance().activity.startActivity(intentSdkActivity)
    }

    /**
     * Same as bindTaptap, but opens the phone-binding screen and also passes backModel as
     * "back_model".
     */
    fun bindTaptapbyPhone(macKey: String?, kid: String?, backModel: String?) {
        val intentSdkActivity = Intent(MDKConfig.getInstance().activity,
                SdkActivity::class.java)
        intentSdkActivity.putExtra("model", "com.landaRen.sdk.platform.module.bind.TaptapBindPhoneActivity")
        intentSdkActivity.putExtra("back_model", backModel)
        intentSdkActivity.putExtra("mac_key", macKey)
        intentSdkActivity.putExtra("kid", kid)
        intentSdkActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        MDKConfig.getInstance().activity.startActivity(intentSdkActivity)
    }
}
