/*
 * Drives the email registration screen in three steps: startMMT asks the model for a verification
 * challenge and hands it to the activity, sendCaptch sends the email code with the answer to that
 * challenge, and register submits the email, the RSA-encrypted password and the code. Each step
 * checks its inputs first, showing a toast and returning early on the first empty one, then
 * subscribes to a model call and adds the subscription to the shared compositeSubscription. A
 * successful registration stores the account as current, finishes the host activity, and then
 * either reports the login result or opens real-name verification. Register errors become toasts,
 * or a go-to-login dialog, shown on the UI thread.
 */
package com.landaRen.sdk.platform.module.register

import android.text.TextUtils
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.CreateMMTEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.support.constants.S
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.RSAUtils
import com.landaRen.support.utils.StringUtils
import retrofit2.HttpException
import com.landaren.combo.support.ToastUtils
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class EmailSendPresenter(activity: EmailSendActivity) : BaseMvpPresenter<EmailSendActivity, EmailSendModel>(activity, EmailSendModel()) {

    fun startMMT(email: String?) {
        if (email.isNullOrEmpty()) {
            ToastUtils.show(MDKTools.getString("username_empty"))
            return
        }
        val createMMTsubscription = mModel.createMMT("2")
            .subscribe(object : ProgressSubscriber<CreateMMTEntity>() {

                override fun call(entity: CreateMMTEntity?) {
                    // A null entity ends the flow silently, with no toast and no call into the
                    // activity.
                    if (null == entity) {
                        return
                    }
                    // isGee picks the challenge kind: kind 1 gets the JSON from toGeeJson, and any
                    // other case gets kind 2 with aliScene, which needs both mmtData and aliScene
                    // to be non-null because !! throws otherwise.
                    if (entity.isGee) {
                        mActivity!!.startMMT(1, entity.toGeeJson())
                    } else {
                        mActivity!!.startMMT(2, ali = entity.mmtData?.aliScene!!)
                    }
                }

            })
        compositeSubscription.add(createMMTsubscription)
    }

    /**
     * The optional parameters carry the answer to the challenge from startMMT; when none of them
     * is set, the request goes out with a null mmtData.
     */
    fun sendCaptch(email: String?, mmtKey: String? = null, geetestChallenge: String? = null, geetestValidate: String? = null, geetestSeccode: String? = null, aliData: String? = null) {
        if (email.isNullOrEmpty()) {
            ToastUtils.show(MDKTools.getString("email_empty"))
            return
        }
        var mmtData: MMTEntity? = null
        // The geetest fields are copied only when mmtKey is non-empty and StringUtils.isEmpty
        // returns false for the three geetest values.
        if (!mmtKey.isNullOrEmpty() && !StringUtils.isEmpty(geetestChallenge, geetestValidate, geetestSeccode)) {
            mmtData = MMTEntity()
            mmtData.key = mmtKey!!
            mmtData.geetestChallenge = geetestChallenge!!
            mmtData.geetestValidate = geetestValidate!!
            mmtData.geetestSeccode = geetestSeccode!!
        }
        // A non-empty aliData replaces any entity built above with a new one that holds only
        // aliData, so it wins when both kinds are supplied.
        if (!aliData.isNullOrEmpty()) {
            mmtData = MMTEntity()
            mmtData.aliData = aliData!!
        }
        val submitsubscription = mModel.sendEmailCaptcha("regist", email!!, mmtData)
            .subscribe(object : ProgressSubscriber<Any>() {

                override fun call(t: Any?) {
                    // send_mail_success is used as a format template with the email as its only
                    // argument, and the activity is told only on this success path.
                    ToastUtils.show(String.format(MDKTools.getString("send_mail_success"), email))
                    mActivity!!.getCaptchaSuccess()
                }

            })
        compositeSubscription.add(submitsubscription)
    }

    /**
     * The checks run in the order email, password, captcha, and the first empty field shows its
     * toast and stops, so at most one message appears.
     */
    fun register(email: String?, password: String?, captch: String?) {
        if (email.isNullOrEmpty()) {
            ToastUtils.show(MDKTools.getString("username_empty"))
            return
        }
        if (password.isNullOrEmpty()) {
            ToastUtils.show(MDKTools.getString("password_empty"))
            return
        }
        if (captch.isNullOrEmpty()) {
            ToastUtils.show(MDKTools.getString("captcha_empty"))
            return
        }
        // The password is encrypted with the embedded public key before the model call, so only
        // the ciphertext is passed on.
        val encryptedPassword = RSAUtils.encryptByPublicKey(password, "MIGfMA0GCStBWKu8MLZQKOFRD4ITWWESqFIOxUYRmphvRVPR6ZTxe/zamQM+FQs2rT9AsfQIoowd4WNX9uWzRVrAzctxGlvfGXXMcZJ6J2pqRKA3nOF3bBra8kRrB0gm\n8XaMZlvjko63nFVnjj3PkcZJQomWBUCG74ZjMwVWI9Bs/bjtSrawfLJSnGKmBm+B\nMqGj51cImSZbrb+aJUXICIRZ\n")
        // The four middle arguments are passed as empty strings, and the captcha goes last.
        val registersubscription = mModel!!.register(email, encryptedPassword, "", "", "", "", captch)
            .subscribe(object : PhoneLoginEntityProgressSubscriber(mActivity!!.sdkActivity) {

                // If the returned account cannot be converted, the network_time_out toast is shown
                // and nothing is stored or finished.
                override fun call0(entity: PhoneLoginEntity) {
                    val account = entity.account?.toAccount()
                    if (null == account) {
                        ToastUtils.show(MDKTools.getString("network_time_out"))
                        return
                    }
                    // The email the user typed becomes the stored login name, with the type fixed
                    // to TYPE_ACCOUNT before saving.
                    account.loginAccount = email
                    account.type = Account.TYPE_ACCOUNT
                    account.setNewAccount()
                    // The account returned by saveOrUpdate, not the local object, becomes
                    // MDKConfig's current account.
                    MDKConfig.getInstance().setCurrentAccount(DBManager.getInstance().saveOrUpdate(account))
                    // finish is called before either branch below, so the login result or the
                    // real-name flow starts after the registration screen has been asked to close.
                    mActivity!!.sdkActivity.finish()
                    // entity.account cannot be null here, since toAccount was called on it and
                    // returned a non-null account above.
                    if (entity.account.isRealName) {
                        LoginManager.getInstance().loginResult(account.uid, account.token, account.type == Account.TYPE_GUEST)
                        MDKTools.analysisReport("signin_email_success")
                    } else {
                        goRealName()
                    }
                }

                // The handling is posted through runOnUiThread because it shows toasts and a
                // dialog, and dismissDialog runs first in every case.
                override fun onError(e: Throwable?) {
                    mActivity!!.sdkActivity.runOnUiThread(object : Runnable {
                        override fun run() {
                            dismissDialog()
                            // An APIException with an empty describle, UnknownHostException,
                            // ConnectException and any other error all show S.unknowHost, while
                            // SocketTimeoutException and HttpException show S.httpTimeOut.
                            when (e) {
                                is APIException -> {
                                    if (TextUtils.isEmpty(e.describle)) {
                                        ToastUtils.show(S.unknowHost)
                                    } else if (e.isEmailReg) {
                                        // 弹出 已存在该邮箱 去登陆的弹框
                                        TwoBottomBtnDialog(mActivity!!.sdkActivity, object : TwoBottomBtnDialog.OnClick {
                                            override fun onClick(id: Int) {
                                                // Only the RIGHT button acts here: it presets
                                                // LoginManager with the email and TYPE_ACCOUNT, then
                                                // starts accountLogin.
                                                if (id == TwoBottomBtnDialog.RIGHT) {
                                                    //设置登录账号
                                                    LoginManager.getInstance().account = email
                                                    LoginManager.getInstance().type = Account.TYPE_ACCOUNT
                                                    LoginManager.getInstance().accountLogin(null)
                                                }
                                            }
                                        }, "email_exist", "re_register", "go_login").show()
                                    } else {
                                        ToastUtils.show(e.describle)
                                    }
                                    // Every APIException is logged, whichever toast or dialog it
                                    // produced.
                                    LogUtils.e("http error " + e.message)
                                }
                                is UnknownHostException -> {
                                    ToastUtils.show(S.unknowHost)
                                }
                                is SocketTimeoutException, is HttpException -> {
                                    ToastUtils.show(S.httpTimeOut)
                                }
                                is ConnectException -> {
                                    ToastUtils.show(S.unknowHost)
                                }
                                else -> {
                                    ToastUtils.show(S.unknowHost)
                                }
                            }
                        }
                    })


                }

            })
        compositeSubscription.add(registersubscription)
    }

    fun goRealName() {

        // This is reached only when the new account is not yet real-named; it opens real-name
        // verification in TYPE_REGISTER mode with the callback from goRealNameCallback.
        RealNameManager.getInstance().open(goRealNameCallback(), RealNameManager.TYPE_REGISTER)
    }

}
