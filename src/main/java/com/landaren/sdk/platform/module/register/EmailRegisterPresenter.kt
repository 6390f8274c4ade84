/*
 * Drives the email registration screen. It checks the input, asks the server through checkAccount
 * whether the email is taken, and then starts the challenge, offers a jump to login or hands off
 * to RegisterManager to send the email code. startRegister is the entry point: after a confirm
 * dialog it picks one of three paths from the init config flags, and checkEmail or the inherited
 * register and startMMT carry on from there. When registration succeeds, finish stores the
 * account, closes the screen and either completes login or opens real-name verification, while
 * showError turns failures into toasts or the same go-to-login dialog.
 */
package com.landaRen.sdk.platform.module.register

import android.text.TextUtils
import android.view.View
import retrofit2.HttpException
import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.EnsureTipsDialog
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.CheckAccountEntity
import com.landaRen.sdk.platform.entity.MMTEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BaseRegisterEmailPresenter
import com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdModel
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.support.constants.S
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.support.ToastUtils
import org.json.JSONObject
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class EmailRegisterPresenter(activity: EmailRegisterActivity) :
    BaseRegisterEmailPresenter<EmailRegisterActivity>(activity, BindEmailSinglePwdModel()) {
    /**
     * Blank email or password stops with a toast and sends no request. Otherwise the server is
     * asked whether the email already has an account, and the optional challenge arguments travel
     * as an MMTEntity, or as null when none apply.
     */
    fun checkEmail(
        email: String?,
        password: String?,
        mmtKey: String? = null,
        geetestChallenge: String? = null,
        geetestValidate: String? = null,
        geetestSeccode: String? = null,
        aliData: String? = null
    ) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(MDKTools.getString("email_empty"))
            return
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(MDKTools.getString("password_empty"))
            return
        }
        var mmtEntity: MMTEntity? = null

        // The entity is built, with the key and the three geetest values, only when all are
        // non-empty.
        if (!TextUtils.isEmpty(mmtKey) && !StringUtils.isEmpty(
                geetestChallenge,
                geetestValidate,
                geetestSeccode
            )
        ) {
            mmtEntity = MMTEntity()
            mmtEntity.key = mmtKey!!
            mmtEntity.geetestChallenge = geetestChallenge!!
            mmtEntity.geetestValidate = geetestValidate!!
            mmtEntity.geetestSeccode = geetestSeccode!!
        }
        // A non-empty aliData replaces any entity built above with a fresh one holding only
        // aliData, so the geetest values are dropped in that case.
        if (!TextUtils.isEmpty(aliData)) {
            mmtEntity = MMTEntity()
            mmtEntity.aliData = aliData!!
        }
        // The subscription is kept in compositeSubscription, and the device id from the game
        // config goes along with the email.
        compositeSubscription.add(
            mModel.checkAccount(email!!, MDKConfig.getInstance().gameConfig.deviceId, mmtEntity)
                .subscribe(object : ProgressSubscriber<CheckAccountEntity>() {
                    override fun call(result: CheckAccountEntity) {
                        // If the server asks for a challenge, control goes to startMMT and neither
                        // the login dialog nor the code step runs.
                        if (result.mmtRequred) {
                            startMMT(email, password)
                            return
                        }
                        if (result.exist) {
                            /**
                             * 邮箱已被注册时，提示去登录
                             */
                            val clickListener = object : TwoBottomBtnDialog.OnClick {
                                override fun onClick(pos: Int) {
                                    // Only the right-hand button acts, opening login before this
                                    // screen is finished; any other button does nothing here.
                                    if (pos != TwoBottomBtnDialog.RIGHT) return
                                    LoginManager.getInstance().goLogin()
                                    mActivity.sdkActivity.finish()
                                }
                            }
                            TwoBottomBtnDialog(
                                mActivity.sdkActivity,
                                clickListener,
                                "email_exist",
                                "re_register",
                                "go_login"
                            ).show()
                        } else {
                            // A free email moves on to sending the verification code, passing the
                            // activity and its root view.
                            RegisterManager.getInstance().emailRegisterSendCode(
                                mActivity.sdkActivity,
                                email,
                                password,
                                mActivity.root
                            )
                        }
                    }

                    override fun getNoticeText(): String {
                        return MDKTools.getString("phone_message_request")
                    }

                })
        )
    }

    /**
     * Entry point for registering. A blank email shows the username_empty text and a blank
     * password the password_empty text; otherwise a dialog asks the user to confirm the address
     * before anything is sent.
     */
    fun startRegister(email: String?, password: String?) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(MDKTools.getString("username_empty"))
            return
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(MDKTools.getString("password_empty"))
            return
        }
        val content = String.format(MDKTools.getString("ensure_email"), email)
        val tips: String? = MDKTools.getString("register_login")
        val ensureTipsDialog = EnsureTipsDialog(mActivity.sdkActivity, content, tips)
        ensureTipsDialog.setEnsureListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ensureTipsDialog.dismiss()
                // Three cases from init config. With disableMMt and enableEmailCaptcha both true,
                // the email is checked with empty challenge values, so checkEmail builds no
                // MMTEntity and sends null. With only disableMMt true, register is called directly
                // with empty challenge values. Otherwise the challenge flow starts first.
                if (MDKConfig.getInstance().initConfig.disableMMt && MDKConfig.getInstance().initConfig.enableEmailCaptcha
                ) {
                    checkEmail(email, password, "", "", "", "")
                } else if (MDKConfig.getInstance().initConfig.disableMMt) {
                    register(
                        email,
                        password,
                        "",
                        "",
                        "",
                        "",
                        MDKTools.getString("register_request")
                    )
                } else {
                    startMMT(email, password)
                }

            }

        })

        ensureTipsDialog.show()
    }

    /**
     * Runs once registration succeeds. The server account is converted, marked as a new
     * email-login account and saved, and the object returned by saveOrUpdate, not the local copy,
     * becomes the current account.
     */
    override fun finish(email: String?, password: String?, entity: PhoneLoginEntity) {
        val accountEntity = entity.account
        val currentAccount = accountEntity.toAccount()
        currentAccount.loginAccount = email
        currentAccount.type = Account.TYPE_ACCOUNT
        currentAccount.setNewAccount()
        MDKConfig.getInstance().currentAccount =
            DBManager.getInstance().saveOrUpdate(currentAccount)
        // The screen is finished before either branch, so login reporting or real-name
        // verification starts with it already closing.
        mActivity.sdkActivity.finish()
        // A verified account completes login with its uid and token and reports the email sign-in;
        // any other goes to real-name verification first.
        if (accountEntity.isRealName) {
            val uid = currentAccount.uid
            val token = currentAccount.token
            LoginManager.getInstance().loginResult(uid, token, (currentAccount.type == Account.TYPE_GUEST))
            MDKTools.analysisReport("signin_email_success")
        } else {
            goRealName()
        }
    }

    /**
     * Forwards the challenge type, geetest data, ali string and credentials to the activity, which
     * runs the challenge.
     */
    override fun startMMT(type: Int, gee: JSONObject?, ali: String, email: String, password: String
    ) {
        mActivity.startMMT(type, gee, ali, email, password)
    }

    override fun isShowError(): Boolean {
        return false
    }

    /**
     * An APIException with no describle text falls back to the unknown-host text. One flagged
     * isEmailReg offers the go-to-login dialog, and any other shows its own describle; every
     * APIException is also logged. Timeouts and HttpException show the timeout text, and all other
     * errors show the unknown-host text.
     */
    override fun showError(e: Throwable?, email: String?) {
        if (e is APIException) {
            if (TextUtils.isEmpty(e.describle)) {
                ToastUtils.show(S.unknowHost)
            } else if (e.isEmailReg) {
                val clickListener = object : TwoBottomBtnDialog.OnClick {
                    override fun onClick(pos: Int) {
                        // Unlike the dialog in checkEmail, this one passes the email to goLogin
                        // and leaves the screen open.
                        if (pos != TwoBottomBtnDialog.RIGHT) return
                        LoginManager.getInstance().goLogin(email)
                    }
                }
                TwoBottomBtnDialog(
                    mActivity.sdkActivity,
                    clickListener,
                    "email_exist",
                    "re_register",
                    "go_login"
                ).show()
            } else {
                ToastUtils.show(e.describle)
            }
            LogUtils.e("http error " + e.message)
        } else if (e is UnknownHostException) {
            ToastUtils.show(S.unknowHost)
        } else if (e is SocketTimeoutException || e is HttpException) {
            ToastUtils.show(S.httpTimeOut)
        } else if (e is ConnectException) {
            ToastUtils.show(S.unknowHost)
        } else {
            ToastUtils.show(S.unknowHost)
        }
    }

    /**
     * Opens real-name verification in register mode with the callback that goRealNameCallback
     * supplies.
     */
    fun goRealName() {
        RealNameManager.getInstance().open(goRealNameCallback(), RealNameManager.TYPE_REGISTER)
    }

}
