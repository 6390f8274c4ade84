/*
 * Shows a phone-code verification screen in one of two modes. The modes are binding a phone
 * (TYPE_BIND) or a second check on a bound phone (TYPE_SAFETY), and every setting comes from
 * intent extras. The layout's callbacks drive the flow: asking for a code calls the presenter's
 * getCode, which calls back getCodeSuccess to start the layout's timer, and confirming calls
 * grant, which on success calls verifySuccess. getBackModel and getBackData decide where back
 * navigation leads.
 */
package com.landaRen.sdk.platform.module.other

import android.content.Intent
import android.text.TextUtils

import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.other.view.AccountVerifyLayout
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameActivity
import com.landaRen.sdk.platform.module.shiren.FaceVerifyActivity

class AccountVerifyActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<AccountVerifyPresenter>(sdkActivity, intent) {
    companion object {
        //绑定手机
        const val TYPE_BIND = 1

        //二次验证
        const val TYPE_SAFETY = 2
    }

    /**
     * Set only in verifySuccess, and read by getBackData to report the outcome as the
     * verify_success extra.
     */
    var verifySuccess: Boolean = false

    //1，手机绑定 2，手机二次验证
    var type = getIntentExtras(Int::class.java, "account_verify_type") as Int
    var isBind = getIntentExtras(Boolean::class.java, "bind") as Boolean

    var isSafety = getIntentExtras(Boolean::class.java, "safety") as Boolean

    //手机号
    var phone = getIntentExtras(String::class.java, "phone") as String

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so type, phone,
     * isBind and isSafety must stay above this line, and the init block below can rely on mLayout
     * and entity already existing.
     */
    var mLayout: AccountVerifyLayout? = AccountVerifyLayout(
        sdkActivity,
        type,
        phone,
        isLeftBtn(type, isBind, isSafety)
    )

    //    paramKey that save PhoneLoginEntity values
    val entity: PhoneLoginEntity =
        getIntentExtras(PhoneLoginEntity::class.java, "KEY_ENTITY") as PhoneLoginEntity

    fun getCodeSuccess() {
        mLayout?.startTime()
    }

    init {
        MDKTracker.traceVerify(1, 9)
        // Switching hands the same phone, flags, intent and entity to LoginManager with the other
        // mode taken from getTheOtherType.
        mLayout?.switchListener = {
            if (!TextUtils.isEmpty(backModel)) {
                this.intent.putExtra("back_model", backModel)
            }
            LoginManager.getInstance()
                .startLoginVerify(
                    sdkActivity, phone, getTheOtherType(), isBind, isSafety, this.intent, entity
                )
        }
        //获取验证码
        mLayout?.getCodeListener = {
            mPresenter.getCode(
                phone,
                if (type == TYPE_BIND) "Way_BindMobile" else "Way_SafeMobile",
                backModel == "com.landaRen.sdk.platform.module.bind.BindEmailSinglePwdActivity"
            )
        }
        //确定
        mLayout?.enterGameListener = {
            mPresenter.grant(type, it)
        }

        sdkActivity.setContentView(mLayout)
    }

    override fun getPresenter(): AccountVerifyPresenter {
        return AccountVerifyPresenter(this)
    }

    override fun getBackModel(): String {
        // Bind mode returns to the existing back model, or else to NewAccountLoginActivity. Safety
        // mode with isBind points back at this activity, matching getBackData, which rebuilds
        // bind-mode extras.
        return if (type == TYPE_BIND) {
            if (!TextUtils.isEmpty(backModel)) backModel
            else "com.landaRen.sdk.platform.module.login.NewAccountLoginActivity"
        } else if (isBind) {
            "com.landaRen.sdk.platform.module.other.AccountVerifyActivity"
        } else {
            if (!TextUtils.isEmpty(backModel)) backModel else "com.landaRen.sdk.platform.module.login.NewAccountLoginActivity"
        }
    }

    override fun getBackData(): Intent? {
        // Example: type 2 with isBind true gives a new Intent with backIntent's extras,
        // back_model, type 1 and the same phone, so going back reopens this screen in bind mode;
        // otherwise backIntent itself is tagged and returned, or null if absent.
        return if (type == TYPE_SAFETY && isBind) {
            val intent = Intent()
            if (backIntent != null) {
                intent.putExtras(backIntent)
            }
            if (!TextUtils.isEmpty(backModel)) {
                intent.putExtra("back_model", backModel)
            }
            intent.putExtra("account_verify_type", TYPE_BIND)
            intent.putExtra("bind", isBind)
            intent.putExtra("safety", isSafety)
            intent.putExtra("phone", phone)
            intent
        } else {
            if (backIntent != null) {
                backIntent.putExtra("from_model", "account_verify")
                backIntent.putExtra("verify_success", verifySuccess)
            }
            backIntent
        }
    }

    private fun getTheOtherType(): Int {
        // Maps 1 to 2 and every other value to 1.
        return if (type == TYPE_BIND) {
            TYPE_SAFETY
        } else {
            TYPE_BIND
        }
    }

    fun verifySuccess() {
        // An empty back model means this screen sits inside the login flow, so success closes it
        // and continues login; otherwise the result goes back to the previous screen.
        if (TextUtils.isEmpty(backModel)) {
            sdkActivity.finish()
            // The presenter stores the new game token on the current account before calling this
            // method, so the entity carries the refreshed token into the next step.
            entity.account.token = MDKConfig.getInstance().currentAccount.token
//        先判断实名信息
            if (entity.needBindRealName()) {
                RealNameManager.getInstance().open(RealNameManager.TYPE_LOGIN)
            } else if (entity.needModifyRealName()) {
                ModifyRealNameActivity.navigate(entity)
            } else if (entity.needRealPerson()) {
                FaceVerifyActivity.navigate(entity)
            } else {
                LoginManager.getInstance().loginResult(
                    MDKConfig.getInstance().currentAccount.uid,
                    MDKConfig.getInstance().currentAccount.token, false
                )
            }
        } else {
            // Must be set before back navigation, because getBackData reads it while building the
            // result.
            this.verifySuccess = true
            mSdkActivity.onCodeBackPressed()
        }
    }

    private fun isLeftBtn(type: Int, isBind: Boolean, isSafety: Boolean): Boolean {
        return false
    }
}
