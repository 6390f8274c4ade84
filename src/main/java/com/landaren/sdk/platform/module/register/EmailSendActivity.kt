/*
 * Shows the screen where the user requests an email verification code and types it in, with the
 * email and password taken from the intent extras. Sending the code either goes straight to the
 * presenter or first runs a geetest challenge through GeeManager. This activity adds itself as a
 * GeeManager subscriber when created and removes itself in onDestroy. A passed challenge comes
 * back through onSuccess, which requests the code with the challenge results, while submitting the
 * code calls the presenter's register.
 */
package com.landaRen.sdk.platform.module.register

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
import com.landaRen.sdk.platform.module.register.view.EmailSendLayout
import org.json.JSONObject

class EmailSendActivity(activity: SdkActivity, intent: Intent) :
    BaseMvpActivity<EmailSendPresenter>(activity, intent), GeeSubscriber {
    private lateinit var mLayout: EmailSendLayout
    private var password: String? = null
    private var email: String? = null
    private var geeJson: JSONObject? = null

    init {
        mLayout = EmailSendLayout(activity)
        email = intent.getStringExtra("register_email")
        password = intent.getStringExtra("password")
        activity.setContentView(mLayout)
        mLayout.action = object : EmailSendLayout.Action {
            override fun sendCode() {
                MDKTools.analysisReport("register_mail_mail_click")
                // With the challenge disabled, the code is requested with empty challenge values;
                // otherwise the presenter begins the challenge.
                if (MDKConfig.getInstance().initConfig.disableMMt) {
                    mPresenter.sendCaptch(email, "", "", "", "")
                } else {
                    mPresenter.startMMT(email)
                }
            }

            override fun inputFinish(text: String?) {
                MDKTools.analysisReport("register_mail_entergame_click")
                mPresenter.register(email, password, text)
            }
        }
        // The main button submits whatever is in the code field, the same as finishing input.
        mLayout.setMainStyleListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MDKTools.analysisReport("register_mail_entergame_click")
                mPresenter.register(email, password, mLayout.codeInput?.text)
            }

        })
        mLayout.setNoticeText(String.format(MDKTools.getString("tips_mail_capture"), email))
        GeeManager.getInstance().configGee(mSdkActivity)
        GeeManager.getInstance().add(this)
    }

    override fun getPresenter(): EmailSendPresenter {
        return EmailSendPresenter(this)
    }

    fun getCaptchaSuccess() {
        mLayout.startTiming()
    }

    /**
     * Only type 1 is handled: the challenge data is kept for getGeeKey and onSuccess, and the flow
     * starts. Other types, and the ali value, are ignored.
     */
    fun startMMT(type: Int, gee: JSONObject? = null, ali: String = "") {
        when (type) {
            1 -> {
                geeJson = gee
                GeeManager.getInstance().startFlow()
            }
        }
    }

    /**
     * Throws if called before startMMT has stored challenge data.
     */
    override fun getGeeKey(): JSONObject {
        return geeJson!!
    }

    /**
     * An empty result is ignored. Otherwise mmt_key comes from the stored challenge data and the
     * three geetest fields come from the result. optString gives an empty string for a missing
     * field, while missing stored data makes key!! throw.
     */
    override fun onSuccess(result: String?) {
        if (TextUtils.isEmpty(result)) {
            return
        }
        GeeManager.getInstance().showSuccessDialog()

        val json = JSONObject(result)
        val key = geeJson?.optString("mmt_key")
        mPresenter.sendCaptch(
            email,
            key!!, json.optString("geetest_challenge"),
            json.optString(
                "geetest_validate"
            ), json.optString("geetest_seccode")
        )
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        GeeManager.getInstance().onConfigurationChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        GeeManager.getInstance().onDestroy(this)
    }

    override fun getBackModel(): String {
        return "com.landaRen.sdk.platform.module.register.EmailRegisterActivity"
    }
}
