/*
 * Shows the TapTap account-binding form, reading the mac_key and kid extras from the launching
 * intent and forwarding the entered username and password together with them to the presenter.
 * Closing the form reports a login failure with code -1 and finishes the host activity. The
 * forgot-password page and the back data both carry the two keys again, so the screen can be
 * rebuilt with them.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import android.view.View

import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.bind.view.TaptapBindAccountLayout
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.web.WebManager

class TaptapBindAccountActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<TaptapBindAccountPresenter>(sdkActivity),
    TaptapBindAccountLayout.OnClickListener {
    private val layout = TaptapBindAccountLayout(sdkActivity)
    /**
     * These stay empty when the extra is missing or empty, so later calls pass empty strings
     * rather than null.
     */
    private var macKey = ""
    private var kid = ""

    override fun getPresenter(): TaptapBindAccountPresenter {
        return TaptapBindAccountPresenter(this)
    }

    init {
        sdkActivity.setContentView(layout)
        // getStringExtra can return null, so the !! is reached only after TextUtils.isEmpty has
        // ruled out both null and empty values.
        if (intent.hasExtra("mac_key")) {
            val mac = intent.getStringExtra("mac_key")
            if (!TextUtils.isEmpty(mac)) {
                macKey = mac!!
            }
        }
        if (intent.hasExtra("kid")) {
            val kid = intent.getStringExtra("kid")
            if (!TextUtils.isEmpty(kid)) {
                this.kid = kid!!
            }
        }
        layout.setBindListener(this)
        layout.setCloseOnClickListener(View.OnClickListener {
            // Cancelling is reported to LoginManager as a failed login before the host activity is
            // finished.
            LoginManager.getInstance().loginFailed(-1, "Taptap登录取消")
            mSdkActivity.finish()
        })
    }

    override fun onBind(username: String, password: String) {
        mPresenter.taptapBind(username, password, macKey, kid)
    }

    override fun getBackModel(): String {
        // The screen to return to is named by a string rather than by a class reference.
        return "com.landaRen.sdk.platform.module.bind.BindTaptapActivity"
    }

    /** That screen is rebuilt with the same TapTap keys. */
    override fun getBackData(): Intent = Intent().putExtra("mac_key", macKey).putExtra("kid", kid)

    override fun onForgetPwd() {
        MDKTools.analysisReport("login_account_forgot_click")
        // The page replaces this screen; going back rebuilds it from these keys.
        val data = Intent()
        data.putExtra("mac_key", macKey)
        data.putExtra("kid", kid)
        WebManager.getInstance().load(MdkDomain.webForgetPwd,
            TaptapBindAccountActivity::class.java.name,
            data, MDKTools.getString("forget_pwd"))
    }
}
