package com.landaRen.sdk.platform.module.bind.view

import android.app.Activity
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.content.Context
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.TimeClickListener

/**
 * Email verification form: the address the code goes to, a code field with its get-code button,
 * and a next button. The header has a close button and, when showBack is set, a back button.
 * SimpleLayout builds the body from its constructor, so the email reaches getContentView as its
 * first ext.
 */
class VerifyEmailLayout(context: Context, email: String, showBack: Boolean) :
    SimpleLayout(context, false, showBack, true, ViewGroup.LayoutParams.WRAP_CONTENT, email) {

    private var captchaInput: InputLayout? = null
    private var listener: ActionListener? = null

    override fun getContentView(vararg exts: Any?): View {
        val email = exts[0] as String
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
        contentParams.bottomMargin = getPx(40)
        content.layoutParams = contentParams

        val notice = TextView(context)
        notice.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        notice.setTextColor(
            if (!TextUtils.isEmpty(resource["noticeColor"])) StringUtils.str2Hex(resource["noticeColor"]).toInt() else -0x99999a
        )
        notice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())
        notice.text = MDKTools.getString("tips_prefix_verify_email") + email
        content.addView(notice)

        val input = InputLayout(context, 2, MDKTools.getString("input_mail_code"))
        captchaInput = input
        input.setMaxLength(6)
        val inputParams = input.layoutParams as LinearLayout.LayoutParams
        inputParams.topMargin = getPx(32)
        if (!TextUtils.isEmpty(resource["inputTextColor"])) {
            input.setTextColor(StringUtils.str2Hex(resource["inputTextColor"]).toInt())
        }
        if (!TextUtils.isEmpty(resource["codeShowColor"])) {
            input.tvCode?.setTextColor(StringUtils.str2Hex(resource["codeShowColor"]).toInt())
        }
        input.setCodeClickListener(object : TimeClickListener() {
            override fun onSingleClick(v: View?) {
                listener?.onCaptcha()
            }
        })
        input.setFinishInputListener(TextView.OnEditorActionListener { _, _, _ ->
            listener?.onEnterGame(input.text)
            false
        })
        content.addView(input)

        val button = MainStyleButton(context)
        val buttonParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ScreenUtils.getDesignPx(context, 78.toFloat())
        )
        buttonParams.topMargin = getPx(40)
        button.layoutParams = buttonParams
        button.text = MDKTools.getString("next")
        button.setOnClickListener(object : TimeClickListener() {
            override fun onSingleClick(v: View?) {
                listener?.onEnterGame(input.text)
            }
        })
        content.addView(button)
        return content
    }

    fun setListener(listener: ActionListener) {
        this.listener = listener
    }

    /**
     * Starts the get-code countdown once a code has been sent, in the game's colours when it
     * sets them.
     */
    fun startTiming() {
        val resource = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        val showColor = if (TextUtils.isEmpty(resource["codeShowColor"])) 0 else StringUtils.str2Hex(resource["codeShowColor"]).toInt()
        val timeColor = if (TextUtils.isEmpty(resource["codeTimeColor"])) 0 else StringUtils.str2Hex(resource["codeTimeColor"]).toInt()
        captchaInput?.requestFocus()
        captchaInput?.startTiming(timeColor, showColor)
        (context as? Activity)?.let { Tools.hideKeyboard(it) }
    }

    interface ActionListener {
        /** The get-code button was tapped. */
        fun onCaptcha()

        /** The user submitted the code (next button or the keyboard's action). */
        fun onEnterGame(captcha: String?)
    }
}
