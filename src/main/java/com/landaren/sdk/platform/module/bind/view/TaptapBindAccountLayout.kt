package com.landaRen.sdk.platform.module.bind.view

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.view.TimeClickListener

/**
 * Form that binds a TapTap login to an existing account: account and password fields, a bind
 * button and a forgot-password link. The header has back and close buttons.
 */
class TaptapBindAccountLayout(context: Context) :
    SimpleLayout(context, false, true, true, ViewGroup.LayoutParams.WRAP_CONTENT) {

    private var accountInput: InputLayout? = null
    private var passwordInput: InputLayout? = null
    private var listener: OnClickListener? = null

    override fun getContentView(): View {
        val resource = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)

        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        val contentParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        contentParams.leftMargin = getPx(40)
        contentParams.rightMargin = getPx(40)
        contentParams.topMargin = getPx(10)
        contentParams.bottomMargin = getPx(22)
        content.layoutParams = contentParams

        val account = InputLayout(context, 0, MDKTools.getString("input_account"))
        accountInput = account
        account.setMaxLength(50)
        (account.layoutParams as LinearLayout.LayoutParams).topMargin = getPx(20)
        content.addView(account)

        val password = InputLayout(context, 4, MDKTools.getString("input_password"))
        passwordInput = password
        password.setMaxLength(50)
        (password.layoutParams as LinearLayout.LayoutParams).topMargin = getPx(32)
        password.setFinishInputListener(TextView.OnEditorActionListener { _, _, _ ->
            bind()
            false
        })
        content.addView(password)

        if (!TextUtils.isEmpty(resource["inputTextColor"])) {
            val color = StringUtils.str2Hex(resource["inputTextColor"]).toInt()
            account.setTextColor(color)
            password.setTextColor(color)
        }

        val button = MainStyleButton(context)
        val buttonParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ScreenUtils.getDesignPx(context, 78.toFloat())
        )
        buttonParams.topMargin = getPx(40)
        button.layoutParams = buttonParams
        button.text = MDKTools.getString("bind")
        button.setOnClickListener(object : TimeClickListener() {
            override fun onSingleClick(v: View?) {
                bind()
            }
        })
        content.addView(button)

        val forgetPwd = TextView(context)
        val forgetParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        forgetParams.topMargin = getPx(15)
        forgetParams.gravity = Gravity.CENTER
        forgetPwd.layoutParams = forgetParams
        val padding = getPx(20)
        forgetPwd.setPadding(padding, padding, padding, padding)
        forgetPwd.gravity = Gravity.CENTER
        forgetPwd.text = MDKTools.getString("forget_pwd")
        forgetPwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())
        forgetPwd.setTextColor(
            if (!TextUtils.isEmpty(resource["bottomColor"])) StringUtils.str2Hex(resource["bottomColor"]).toInt() else -0xff3c01
        )
        forgetPwd.setOnClickListener(View.OnClickListener { listener?.onForgetPwd() })
        content.addView(forgetPwd)
        return content
    }

    private fun bind() {
        listener?.onBind(accountInput?.text ?: "", passwordInput?.text ?: "")
    }

    fun setBindListener(listener: OnClickListener) {
        this.listener = listener
    }

    interface OnClickListener {
        /** The bind button (or the password field's keyboard action) with the entered account. */
        fun onBind(username: String, password: String)

        fun onForgetPwd()
    }
}
