/*
 * Shows a screen that offers either registering with the stored mac_key and kid or binding them to
 * an existing account. Registering hands both values to the presenter's taptapVerify. Binding
 * launches a new SdkActivity with the same values and the TaptapBindAccountActivity class name.
 * Closing reports a login failure with code -1 to LoginManager and finishes.
 */
package com.landaRen.sdk.platform.module.bind

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.bind.view.BindTaptapLayout
import com.landaRen.sdk.platform.module.login.LoginManager

class BindTaptapActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<BindTaptapPresenter>(sdkActivity), BindTaptapLayout.OnClickListener {
    private val layout = BindTaptapLayout(sdkActivity)
    /**
     * Both fields stay empty strings unless the intent carries a non-empty value.
     */
    private var macKey: String = ""
    private var kid: String = ""

    init {
        sdkActivity.setContentView(layout)
        if (intent.hasExtra("mac_key")) {
            val temp_mac_key = intent.getStringExtra("mac_key");
            if (!TextUtils.isEmpty(temp_mac_key)) {
                macKey = temp_mac_key!!
            }
        }

        if (intent.hasExtra("kid")) {
            val temp_kid = intent.getStringExtra("kid");
            if (!TextUtils.isEmpty(temp_kid)) {
                kid = temp_kid!!
            }
        }

        // The activity itself receives both onRegister and onBind from the layout.
        layout.setOnBindClickListener(this)

        layout.setCloseOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                LoginManager.getInstance()
                    .loginFailed(-1, "Taptap登录取消")
                mSdkActivity.finish()
            }

        })
    }

    override fun getPresenter(): BindTaptapPresenter {
        return BindTaptapPresenter(this)
    }

    override fun onRegister() {
        mPresenter.taptapVerify(macKey, kid)
    }

    override fun onBind() {
        val intent: Intent = Intent(MDKConfig.getInstance().activity, SdkActivity::class.java)
        // The model extra carries a fully qualified class name as plain text, so renaming or
        // moving that class requires editing this string.
        intent.putExtra("model", "com.landaRen.sdk.platform.module.bind.TaptapBindAccountActivity")
        intent.putExtra("mac_key", macKey)
        intent.putExtra("kid", kid)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        MDKConfig.getInstance().activity.startActivity(intent)
    }

    /**
     * Always returns true, marking every back press as intercepted; close is the path that reports
     * cancellation.
     */
    override fun interceptBackPressed(): Boolean {
        return true
    }
}
