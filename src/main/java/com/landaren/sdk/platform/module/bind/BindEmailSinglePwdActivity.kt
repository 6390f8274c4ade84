/*
 * Shows an email-binding screen with one password field for a guest username. Depending on the
 * login flag and on config, it either logs in or registers, and may first ask for an email captcha
 * or a Geetest check. The constructor reads intent extras, builds the layout and connects its
 * listeners to the presenter, while checkMMTToggle picks between calling the presenter directly
 * and starting verification. The presenter passes Geetest data back through startMMT into geeJson.
 * GeeManager then calls getGeeKey and onSuccess on this subscriber, which sends the captcha or
 * registers using the challenge results.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.GeeManager
import com.landaRen.sdk.platform.config.GeeSubscriber
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.bind.view.BindEmailLayout
import com.landaRen.sdk.platform.module.web.WebActivity
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaren.combo.support.ToastUtils
import org.json.JSONObject

class BindEmailSinglePwdActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<BindEmailSinglePwdPresenter>(sdkActivity), GeeSubscriber {

    var username = ""
    var mLayout: BindEmailLayout? = null
    var password = ""
    /**
     * Read from the bind_single_type extra. When true, both the main button and inputFinish call
     * login instead of the register paths.
     */
    var login = false
    /**
     * Set only by startMMT for TYPE_GEE. getGeeKey and onSuccess dereference it with !!, so they
     * must run after startMMT has stored a non-null value.
     */
    private var geeJson: JSONObject? = null

    init {
        login = intent.getBooleanExtra("bind_single_type", false)
        mLayout = BindEmailLayout(sdkActivity, BindEmailLayout.TYPE_EMAIL_SINGLE_PASSWORD, login, false)
        sdkActivity.setContentView(mLayout)
        username = intent.getStringExtra("username") ?: ""
        val fromModel = intent.getStringExtra("from_model")
        // The guest_bind_email string is used as a format pattern with username as its argument.
        mLayout?.setNoticeText(String.format(MDKTools.getString("guest_bind_email"), username), true)
        // from_model picks the start-up flow. real_name fills in the password and starts binding
        // at once. account_verify fills it in and logs in only when verify_success is true. Any
        // other value just reports an analytics event that depends on login.
        if ("real_name" == fromModel) {
            password = intent.getStringExtra("password") ?: ""
            // The emailInput field holds the password here; its text is what login and
            // register receive.
            mLayout?.emailInput?.setText(password)
            mPresenter.startBinding()
        } else if ("account_verify" == fromModel) {
            password = intent.getStringExtra("password") ?: ""
            mLayout?.emailInput?.setText(password)
            val verifySuccess = intent.getBooleanExtra("verify_success", false)
            if (verifySuccess) {
                mPresenter.login(username, password)
            }
        } else if (login) {
            MDKTools.analysisReport("guest_email_registered_show")
        } else {
            MDKTools.analysisReport("guest_email_unregistered_show")
        }
        // In register mode with enableEmailCaptcha on, an empty captcha field shows a toast and
        // stops. Otherwise it registers with the typed text and captcha. With captcha off, it goes
        // through checkMMTToggle instead.
        mLayout?.setMainStyleListener(View.OnClickListener {
            MDKTools.analysisReport("bind_mail_entergame_click")
            if (login) {
                mPresenter.login(username, mLayout?.emailInput!!.getText())
            } else {
                val initConfig = MDKConfig.getInstance().initConfig
                // The !! assumes MDKConfig's initConfig is already set; if it is null, the click
                // throws.
                if (initConfig!!.enableEmailCaptcha) {
                    val sendCaptcha = mLayout?.sendCaptchaInput?.text
                    if (TextUtils.isEmpty(sendCaptcha)) {
                        ToastUtils.show(MDKTools.getString("captcha_empty"))
                        return@OnClickListener
                    }
                    mPresenter.register(username, mLayout?.emailInput!!.getText(), captcha = mLayout?.sendCaptchaInput?.text)
                } else {
                    checkMMTToggle(mLayout?.emailInput!!.getText())
                }
            }
        })
        mLayout?.setFindPwdListener(View.OnClickListener {
            val data = Intent()
            data.putExtra("username", username)
            data.putExtra("bind_single_type", login)
            // The extras carry username and the current login mode. This class's name is passed to
            // WebManager along with them.
            WebManager.getInstance().load(MdkDomain.webForgetPwd, "com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity", data, WebActivity.TYPE_FORGET_PWD, MDKTools.getString("forget_pwd"))
        })
        mLayout?.action = (object : BindEmailLayout.Action {
            override fun sendCode() {
                MDKTools.analysisReport("bind_mail_code_click")
                // An empty code with forCaptcha true makes checkMMTToggle start verification
                // without a code.
                checkMMTToggle("", true)
            }

            // Mirrors the main button. However, login and checkMMTToggle use the code argument
            // here, while the captcha-enabled register still reads emailInput.
            override fun inputFinish(code: String?) {
                if (login) {
                    mPresenter.login(username, code)
                } else {
                    val initConfig = MDKConfig.getInstance().initConfig
                    if (initConfig!!.enableEmailCaptcha) {
                        val sendCaptcha = mLayout?.sendCaptchaInput?.text
                        if (TextUtils.isEmpty(sendCaptcha)) {
                            ToastUtils.show(MDKTools.getString("captcha_empty"))
                            return
                        }
                        mPresenter.register(username, mLayout?.emailInput!!.getText(), captcha = mLayout?.sendCaptchaInput?.text)
                        return
                    }
                    checkMMTToggle(code)
                }
            }
        })

        // 极验 sdk 配置
        GeeManager.getInstance().configGee(mSdkActivity)
        // Subscribing lets GeeManager call getGeeKey and onSuccess. onDestroy hands this instance
        // back to GeeManager.
        GeeManager.getInstance().add(this)
        mLayout?.setCloseOnClickListener(View.OnClickListener {
            mSdkActivity.finish()
            // The screen finishes first, then BindManager is told the bind failed.
            BindManager.instance.callbackFailed()
        })


    }

    /**
     * 开启倒数计时
     */
    fun getCaptchaSuccess() {
        mLayout?.startTiming()
    }

    override fun getPresenter(): BindEmailSinglePwdPresenter {
        return BindEmailSinglePwdPresenter(this)
    }

    override fun getBackData(): Intent {
        val intent = Intent()
        intent.putExtra("username", username)
        return intent
    }

    override fun getBackModel(): String {
        return "com.landaRen.sdk.platform.module.bind.BindEmailActivity"
    }


    /**
     * When disableMMt is set, verification is skipped. If email captcha is enabled, sendCaptcha is
     * called with empty keys; otherwise it registers with empty keys. If verification is not
     * skipped, startMMT runs.
     */
    private fun checkMMTToggle(code: String?, forCaptcha: Boolean? = null) {
        val initConfig = MDKConfig.getInstance().initConfig
        if (initConfig!!.disableMMt) {
            val initCaptConfig = MDKConfig.getInstance().initConfig
            if (initCaptConfig!!.enableEmailCaptcha) {
                mPresenter.sendCaptcha(username, "", "", "", "")
            } else {
                mPresenter.register(username, mLayout?.emailInput!!.getText(), "", "", "", "", MDKTools.getString("bind_request"), mLayout?.sendCaptchaInput?.text)
            }
        } else {
            // A null or false forCaptcha both take the else branch. For example, the main button's
            // call, checkMMTToggle(text), starts MMT with that text as the code.
            if (forCaptcha != null && forCaptcha) {
                mPresenter.startMMT(username)
            } else {
                mPresenter.startMMT(username, code)
            }
        }

    }

    fun startMMT(type: Int, gee: JSONObject? = null, ali: String = "") {
        // Only TYPE_GEE has any effect; other types and the ali argument are ignored.
        if (type == BindEmailSinglePwdPresenter.TYPE_GEE) {
            geeJson = gee
            GeeManager.getInstance().startFlow()
        }
    }

    override fun getGeeKey(): JSONObject {
        return geeJson!!
    }

    override fun onSuccess(result: String?) {
        // An empty or null result returns before the success dialog.
        if (TextUtils.isEmpty(result)) {
            return
        }
        GeeManager.getInstance().showSuccessDialog()
        // JSONObject and getString throw if result is malformed or lacks a geetest field, or if
        // geeJson lacks mmt_key.
        val json = JSONObject(result)
        val initConfig = MDKConfig.getInstance().initConfig
        // With captcha enabled, the Geetest results request an email captcha. Otherwise they go
        // straight into register with the typed password.
        if (initConfig!!.enableEmailCaptcha) {
            val mmtKey = geeJson!!.getString("mmt_key")
            mPresenter.sendCaptcha(username, mmtKey, json.getString("geetest_challenge"), json.getString("geetest_validate"), json.getString("geetest_seccode"))
        } else {
            val inputPassword: String = mLayout?.emailInput!!.getText()
            val mmtKey = geeJson!!.getString("mmt_key")
            val challenge = json.getString("geetest_challenge")
            val validate = json.getString("geetest_validate")
            val seccode = json.getString("geetest_seccode")
            mPresenter.register(username, inputPassword, mmtKey, challenge, validate, seccode, MDKTools.getString("bind_request"), mLayout?.sendCaptchaInput?.text)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Only forwards the change to GeeManager.
        GeeManager.getInstance().onConfigurationChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        GeeManager.getInstance().onDestroy(this)
    }
}
