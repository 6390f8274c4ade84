/*
 * Runs email registration with a Geetest captcha step. When email captcha is enabled, the layout
 * action asks the presenter to check the email; otherwise it starts registration directly.
 * startMMT saves the credentials and captcha key and starts the GeeManager flow. As a
 * GeeSubscriber, this activity then supplies the key through getGeeKey and gets the captcha result
 * in onSuccess, which makes the same check-or-register choice with the captcha fields added.
 */
package com.landaRen.sdk.platform.module.register

import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.GeeManager
import com.landaRen.sdk.platform.config.GeeSubscriber
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.login.NewAccountLoginActivity
import com.landaRen.sdk.platform.module.register.view.RegisterLayout
import org.json.JSONObject

class EmailRegisterActivity(sdkActivity: SdkActivity,intent: Intent)
    : BaseMvpActivity<EmailRegisterPresenter>(sdkActivity),GeeSubscriber{

    private val mLayout : RegisterLayout
    private var email:String? = null
    private var password:String? = null
    private var geeJson:JSONObject? = null
    /**
     * Read from the "root" extra, default false. True sends back to account login, false sends
     * back to phone registration.
     */
    var root:Boolean
    init {
        mLayout = RegisterLayout(sdkActivity,true)
        MDKTools.analysisReport("signin_email_show")
        sdkActivity.setContentView(mLayout)
        root = intent.getBooleanExtra("root",false)

        mLayout.action = object :RegisterLayout.Action(){
            override fun login(email: String?, password: String?) {
                // onSuccess reads the same flag again, so both steps stay on the email check while
                // email captcha is enabled.
                if(MDKConfig.getInstance().initConfig.enableEmailCaptcha){
                    MDKTools.analysisReport("register_mail_next_click")
                    mPresenter.checkEmail(email, password)
                }else{
                    mPresenter.startRegister(email, password)
                }
            }

            override fun otherWay() {
                // Passes the inverted root flag, as getBackData does.
                RegisterManager.getInstance().phoneRegister(sdkActivity, root.not())
            }

        }
        GeeManager.getInstance().configGee(mSdkActivity)
        // Subscribes so GeeManager can call getGeeKey and onSuccess, and onDestroy hands this
        // activity back to GeeManager.
        GeeManager.getInstance().add(this)
    }

    override fun getPresenter(): EmailRegisterPresenter {
        return EmailRegisterPresenter(this)
    }

    override fun getBackModel(): String {
        return if(root){
            NewAccountLoginActivity::class.java.name
        }else{
            PhoneRegisterActivity::class.java.name
        }

    }

    fun startMMT(type:Int, gee: JSONObject? = null, ali: String = "", email: String, password: String) {
        // Only type 1 starts the captcha, and the ali argument is unused. The fields must be set
        // before startFlow, because getGeeKey and onSuccess read them.
        if (type == 1) {

            this.email = email
            this.password = password
            this.geeJson = gee
            GeeManager.getInstance().startFlow()

        }
    }

    override fun getGeeKey(): JSONObject {
        // Assumes startMMT ran with a non-null gee object; otherwise this throws.
        return geeJson!!
    }

    override fun onSuccess(result: String?) {
        if(TextUtils.isEmpty(result)){
            return
        }
        GeeManager.getInstance().showSuccessDialog()
        // The result must be JSON holding geetest_challenge, geetest_validate and geetest_seccode,
        // and getString throws JSONException when one of them is missing.
        val json=JSONObject(result)
        val isEnableEmailCaptcha = MDKConfig.getInstance().initConfig.enableEmailCaptcha
        if (isEnableEmailCaptcha) {
            mPresenter.checkEmail(
                email, password,
                geeJson?.getString("mmt_key"),
                json.getString("geetest_challenge"),
                json.getString("geetest_validate"),
                json.getString("geetest_seccode")
            )
        } else {
            mPresenter.register(
                email, password,
                geeJson?.getString("mmt_key"),
                json.getString("geetest_challenge"),
                json.getString("geetest_validate"),
                json.getString("geetest_seccode"),
                MDKTools.getString("register_request")
            )
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        GeeManager.getInstance().onConfigurationChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        GeeManager.getInstance().onDestroy(this)
    }

    override fun getBackData(): Intent {
        val intent = Intent()
        intent.putExtra("root", root.not())
        return intent
    }
}
