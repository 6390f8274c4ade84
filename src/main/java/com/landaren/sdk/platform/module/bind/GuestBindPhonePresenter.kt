/*
 * Drives the guest-to-phone binding screen: it checks the number, passes the human-verification
 * step, requests an SMS code, then logs in with the number and code and routes the result. The
 * action string from the captcha response is kept in actionType, and login will not submit until
 * it is set, so a code request has to succeed first; a failed request clears it again. A
 * successful login stages the new account in MDKConfig's tempAccount, then opens reactivation,
 * opens real-name binding, or calls startBinding from the base presenter. A failed login clears
 * tempAccount.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils

import com.torvinor.module.platform.http.ProgressSubscriber
import com.landaRen.sdk.platform.callback.PhoneLoginEntityProgressSubscriber
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.config.ManMachineVerify
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.reactive.ReactivateAccountActivity
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.support.utils.Tools
import com.landaren.combo.support.ToastUtils

class GuestBindPhonePresenter(activity: GuestBindPhoneActivity) :
    BaseBindPresenter<GuestBindPhoneActivity, GuestBindPhoneModel>(activity, GuestBindPhoneModel()) {

    /**
     * Empty means no code has been obtained; realGetCaptcha stores the server's action here on
     * success and resets it to empty on error.
     */
    var actionType = ""

    /**
     * The checks are ordered, so an empty number shows phone_empty before the format check runs;
     * each call shows at most one toast, and only a number passing Tools.isPhone reaches
     * verification.
     */
    fun getCaptcha(mobile: String?) {
        when {
            TextUtils.isEmpty(mobile) -> ToastUtils.show(MDKTools.getString("phone_empty"))
            !Tools.isPhone(mobile) -> ToastUtils.show(MDKTools.getString("invaild_phone"))
            else -> {
                // The SMS request starts only from the passed callback, which hands the
                // verification header on to the request.
                ManMachineVerify.verify(mActivity.sdkActivity, "/shield/api/loginCaptcha", "login", null, mobile, null, object : ManMachineVerify.MMVerifyCallback() {
                    override fun passed(verifyHeader: String?) {
                        realGetCaptcha(mobile, verifyHeader)
                    }
                })
            }
        }
    }

    private fun realGetCaptcha(mobile: String?, verifyHeader: String?) {
        // The subscription is added to compositeSubscription so it is released with the presenter;
        // mobile is non-null here because getCaptcha already rejected empty input.
        compositeSubscription.add(mModel.sendCapcha(mobile!!, verifyHeader).subscribe(object : ProgressSubscriber<LoginOrRegistCaptchaResp>(){
            override fun call(t: LoginOrRegistCaptchaResp) {
                ToastUtils.show(MDKTools.getString("captcha_success"))
                actionType = t.action
                mActivity.getCaptchaSuccess()
            }

            override fun getNoticeText(): String {
                return MDKTools.getString("phone_message_request")
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                actionType = ""
            }
        }))
    }

    /**
     * Checks stop at the first failure, for example a 5-digit code shows invaild_captcha even when
     * no code was requested, because the length test runs before the actionType test.
     */
    fun login(mobile: String?, captcha: String?) {
        when {
            TextUtils.isEmpty(mobile) -> ToastUtils.show(MDKTools.getString("phone_empty"))
            !Tools.isPhone(mobile) -> ToastUtils.show(MDKTools.getString("invaild_phone"))
            TextUtils.isEmpty(captcha) -> ToastUtils.show(MDKTools.getString("captcha_empty"))
            captcha?.length != 6 -> ToastUtils.show(MDKTools.getString("invaild_captcha"))
            TextUtils.isEmpty(actionType) -> ToastUtils.show(MDKTools.getString("no_captcha"))
            else -> compositeSubscription.add(mModel.phoneLogin(mobile!!, captcha, actionType)
                .subscribe(object :
                    PhoneLoginEntityProgressSubscriber(mActivity.sdkActivity) {
                    override fun call0(phoneLoginEntity: PhoneLoginEntity) {
                        val account = phoneLoginEntity.account.toAccount()
                        account.loginAccount = mobile
                        account.type = Account.TYPE_PHONE
                        // The login time is carried over from the current guest account, not taken
                        // from the response.
                        account.loginTime = MDKConfig.getInstance().currentAccount.loginTime
                        MDKConfig.getInstance().tempAccount = account
                        // 判断是否是重新激活的账号
                        if (phoneLoginEntity.isReactiveRequired) {
                            // Reactivation reads the account from loggingAccount, and the class
                            // name tells it which screen to return to.
                            MDKConfig.getInstance().loggingAccount = account

                            ReactivateAccountActivity.navigate(GuestBindPhoneActivity::class.java.name)
                            return
                        }
                        MDKTools.analysisReport("guest_phone_success")
                        if (phoneLoginEntity.needBindRealName()) {
                            // This screen is closed before the real-name flow opens; the intent
                            // passes the SMS code, uid and token on to it.
                            mActivity.sdkActivity.finish()
                            val intent = Intent()
                            intent.putExtra("code", captcha)
                            intent.putExtra("uid", account.uid)
                            intent.putExtra("token", account.token)
                            RealNameManager.getInstance().open(GuestBindPhoneActivity::class.java.name, intent, RealNameManager.TYPE_BIND)
                            return
                        }

                        // Reached only when neither reactivation nor real-name binding is
                        // required.
                        startBinding()
                    }

                    override fun getNoticeText(): String {
                        return MDKTools.getString("phone_message_request")
                    }

                    override fun onError(e: Throwable?) {
                        super.onError(e)
                        // Drops any account staged in tempAccount by call0, so a failed login
                        // leaves none behind.
                        MDKConfig.getInstance().tempAccount = null
                    }
                }))
        }
    }
}
