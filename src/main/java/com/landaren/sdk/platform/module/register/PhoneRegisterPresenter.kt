/*
 * Adapts the shared phone login presenter for registration. A successful login reports an
 * analytics event, and a sent code records tracking, shows phone_registered when the actionType is
 * "Login", and then starts the activity's timer.
 */
package com.landaRen.sdk.platform.module.register

import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.module.login.BasePhoneLoginPresenter
import com.landaRen.sdk.platform.module.login.PhoneLoginModel
import com.landaren.combo.support.ToastUtils

class PhoneRegisterPresenter(activity: PhoneRegisterActivity) : BasePhoneLoginPresenter<PhoneRegisterActivity, PhoneLoginModel>(activity, PhoneLoginModel()) {
    override fun loginSuccess() {
        MDKTools.analysisReport("signin_phone_success")
    }

    override fun getCaptchaSuccess(actionType: String?) {
        // The match on "Login" is case-sensitive, and the tracking and timer still run when it
        // matches.
        if ("Login" == actionType) {
            ToastUtils.show(MDKTools.getString("phone_registered"))
        }
        MDKTracker.trace(MDKTracker.REGISTER_CAPTCHA_SUCCESS)
        mActivity!!.getCaptchaSuccess()
    }

}
