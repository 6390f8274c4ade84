/*
 * Builds the phone registration screen. The init block shows RegisterLayout, records reveal
 * events, reads the root flag from the intent, and wires the layout's actions to the presenter,
 * with a tracker event for each outcome. The root flag decides navigation both ways: otherWay
 * opens email registration with the flag inverted, and going back returns either to the
 * new-account login screen or to email registration, again passing the inverted flag.
 */
package com.landaRen.sdk.platform.module.register

import android.content.Intent
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.login.BasePhoneLoginPresenter
import com.landaRen.sdk.platform.module.register.view.RegisterLayout

class PhoneRegisterActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<PhoneRegisterPresenter>(sdkActivity) {
    val mLayout: RegisterLayout
    /**
     * It defaults to true and keeps that value when the intent has no root extra.
     */
    var root = true

    init {
        mLayout = RegisterLayout(sdkActivity)
        MDKTracker.trace(MDKTracker.REGISTER_REVEAL)
        MDKTools.analysisReport("signin_phone_show")
        sdkActivity.setContentView(mLayout)
        root = intent.getBooleanExtra("root", true)
        // The callbacks passed to the presenter only record tracker events; the layout's own
        // reaction to a sent code comes through getCaptchaSuccess.
        mLayout.action = object : RegisterLayout.Action() {
            override fun login(phone: String?, captcha: String?) {
                MDKTools.analysisReport("register_phone_entergame_click")
                MDKTracker.trace(MDKTracker.REGISTER_REQUEST)
                mPresenter.login(phone, captcha, true, true, object : BasePhoneLoginPresenter.IPhoneLoginCallback{
                    override fun onSuccess() {
                        MDKTracker.trace(MDKTracker.REGISTER_REQUEST_SUCCESS)
                    }

                    override fun onFailed() {
                        MDKTracker.trace(MDKTracker.REGISTER_REQUEST_FAILED)
                    }

                })

            }

            override fun otherWay() {
                // The inverted flag is passed on, so root true here arrives as false in email
                // registration.
                RegisterManager.getInstance().emailRegister(sdkActivity, !root)
            }

            override fun getCaptcha(phone: String?) {
                MDKTools.analysisReport("register_phone_sms_click")
                MDKTracker.trace(MDKTracker.REGISTER_CAPTCHA)
                mPresenter.getCaptcha(phone, object : BasePhoneLoginPresenter.IPhoneCaptchaCallback{
                    override fun onSuccess() {
                        MDKTracker.trace(MDKTracker.REGISTER_CAPTCHA_SUCCESS)
                    }

                    override fun onFailed() {
                        MDKTracker.trace(MDKTracker.REGISTER_CAPTCHA_FAILED)
                    }

                })
            }

        }
    }

    override fun getPresenter(): PhoneRegisterPresenter {
        return PhoneRegisterPresenter(this)
    }

    override fun getBackData(): Intent? {
        val intent = Intent()
        // The back data carries the inverted flag, the same way otherWay does, for the screen that
        // getBackModel chooses.
        intent.putExtra("root", !root)
        return intent
    }

    override fun getBackModel(): String {
        // root true returns to NewAccountLoginActivity and false returns to EmailRegisterActivity,
        // both named by their fully qualified class name strings.
        return if (root) "com.landaRen.sdk.platform.module.login.NewAccountLoginActivity" else "com.landaRen.sdk.platform.module.register.EmailRegisterActivity"
    }

    fun getCaptchaSuccess() {
        // The presenter calls this after a code has been sent, and it starts the layout's timing.
        mLayout.startTiming()
    }
}
