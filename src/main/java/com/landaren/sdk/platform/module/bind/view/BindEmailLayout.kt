/*
 * Builds an email-binding form whose fields depend on a type value and a login flag, both passed
 * to getContentView through exts. getContentView creates a vertical column and stores its views in
 * fields, so setMainStyleListener, setFindPwdListener, setNoticeText and startTiming only take
 * effect after it has run. Single-password mode shows a password field, adds a captcha field for
 * users not logged in when email captcha is enabled, and adds a forgot-password link for logged-in
 * users. Field events go out through the Action callbacks, and colors come from the current game's
 * resource map.
 */
package com.landaRen.sdk.platform.module.bind.view

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.TimeClickListener
import com.landaRen.support.view.TimeEditorActionListener

class BindEmailLayout constructor(
    context: Context,
    typeParams: Int,
    isLogin: Boolean = true,
    smallHeight: Boolean = true
) : SimpleLayout(context, false, true, ViewGroup.LayoutParams.WRAP_CONTENT, isLogin, typeParams) {
    /**
     * Stays -1 until getContentView reads the type from exts[1].
     */
    var type = -1

    var tvNotice: TextView? = null
    var emailInput: InputLayout? = null // 邮箱输入框
    var sendCaptchaInput // 发送验证码
            : InputLayout? = null
    var btMainStyle // 下一步
            : MainStyleButton? = null
    var tvForgetPwd // 忘记密码
            : TextView? = null
    /**
     * Receives field events from this layout; while it is null, the editor-action and captcha-code
     * events are dropped.
     */
    var action: Action? = null

    override fun getContentView(vararg exts: Any): View {
        // Requires exts to hold a Boolean at index 0 and an Int at index 1, otherwise the index or
        // the cast throws.
        type = exts[1] as Int

        //---------------------- 页面布局
        val linearContent = LinearLayout(context)
        linearContent.orientation = LinearLayout.VERTICAL
        var params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        params.leftMargin = getPx(40)
        params.rightMargin = getPx(40)
        params.topMargin = getPx(10)
        params.bottomMargin = getPx(40)
        linearContent.layoutParams = params

        tvNotice = TextView(context)
        params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        tvNotice!!.layoutParams = params
        val map = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        var color =
            if (!TextUtils.isEmpty(map["noticeColor"])) StringUtils.str2Hex(map["noticeColor"]).toInt() else -0x99999a
        tvNotice!!.setTextColor(color)
        tvNotice!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())
        linearContent.addView(tvNotice)
        //------------------------

        //用户是否登录
        val isLogin = exts[0] as Boolean // 已登录

        // 验证码
        if (type == TYPE_EMAIL_SINGLE_PASSWORD && MDKConfig.getInstance().initConfig
                .enableEmailCaptcha && !isLogin
        ) {
            // The captcha field is added before the password field, so it appears above it.
            sendCaptchaInput =
                InputLayout(context, 2, MDKTools.getString("captcha_mail_empty"))
            // Changes the field's existing params in place, which assumes they are
            // LinearLayout.LayoutParams; the change applies because the view is added on the next
            // line.
            params = sendCaptchaInput!!.layoutParams as LinearLayout.LayoutParams
            params.topMargin = getPx(20)
            linearContent.addView(sendCaptchaInput)
            // Sets a default code color that a non-empty codeShowColor resource then replaces.
            sendCaptchaInput?.tvCode?.setTextColor(-0xff3c01)
            val mapColor = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
            if (!TextUtils.isEmpty(mapColor["codeShowColor"])) {
                sendCaptchaInput?.tvCode?.setTextColor(
                    StringUtils.str2Hex(
                        mapColor["codeShowColor"]
                    ).toInt()
                )
            }
            sendCaptchaInput?.tvCode?.isClickable = true
            // A tap on the code text only asks action to send a code; the countdown starts later
            // through startTiming.
            sendCaptchaInput?.setCodeClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (action != null) {
                        action!!.sendCode()
                    }
                }
            })
        }

        // 邮箱输入框
        var emailTips: String? = MDKTools.getString(MDKTools.getString("input_mi_email"))
        // In single-password mode this field holds a password, so its hint is replaced.
        if (type == TYPE_EMAIL_SINGLE_PASSWORD) {
            emailTips = MDKTools.getString("input_password")
        }
        // Example: type 2 with isLogin false builds the field with mode 4 and password input,
        // while type 1 or 3 takes the else branch as a plain email field.
        if (type == TYPE_EMAIL_SINGLE_PASSWORD) {
            emailInput =
                if (isLogin) InputLayout(context, 0, emailTips) else InputLayout(
                    context,
                    4,
                    emailTips
                )
            emailInput!!.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
            try {
                Tools.createTypeface(context, MDKConfig.getInstance().fontsPath)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (!isLogin) {
                emailInput!!.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
            }
            emailInput!!.setMaxLength(50)
        } else {
            emailInput = InputLayout(context, 0, emailTips)
            emailInput!!.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
            emailInput!!.setMaxLength(50)
        }
        emailInput!!.setFinishInputListener(object : TimeEditorActionListener() {
            override fun onSingleEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (action != null) {
                    // Sends the field's current text, and the !! throws if that text is null;
                    // returning false leaves the action unhandled by this listener.
                    action!!.inputFinish(emailInput!!.text!!)
                }
                return false
            }
        })
        params = emailInput!!.layoutParams as LinearLayout.LayoutParams
        params.topMargin = getPx(32)
        if (!TextUtils.isEmpty(map["inputTextColor"])) {
            emailInput!!.setTextColor(StringUtils.str2Hex(map["inputTextColor"]).toInt())
        }
        linearContent.addView(emailInput)
        //------------------------

        //-------------------------- 下一步按钮
        btMainStyle = MainStyleButton(context)
        params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ScreenUtils.getDesignPx(context, 78.toFloat())
        )
        params.topMargin = getPx(40)
        btMainStyle!!.layoutParams = params
        linearContent.addView(btMainStyle)

        // 设置主按钮文本
        when (type) {
            TYPE_EMAIL -> {
                // Only TYPE_EMAIL sets the notice text during building; the other types rely on
                // setNoticeText.
                tvNotice!!.setText(MDKTools.getString(BindManager.instance.notice))
                btMainStyle!!.text = MDKTools.getString("next")
                return linearContent
            }
            TYPE_EMAIL_SINGLE_PASSWORD -> if (isLogin) {
                btMainStyle!!.text = MDKTools.getString("bind")
            } else {
                btMainStyle!!.text = MDKTools.getString("register_bind")
            }
            TYPE_EMAIL_DOUBLE_PASSWORD -> {
                btMainStyle!!.text = MDKTools.getString("bind")
                return linearContent
            }
        }

        //-------------- 忘记密码按钮
        if (isLogin) {
            tvForgetPwd = TextView(context)
            params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Adds the same padding on every side of the link text, in addition to its top margin.
            val padding = getPx(20)
            tvForgetPwd!!.setPadding(padding, padding, padding, padding)
            params.topMargin = getPx(15)
            params.gravity = Gravity.CENTER
            tvForgetPwd!!.layoutParams = params
            tvForgetPwd!!.gravity = Gravity.CENTER
            tvForgetPwd!!.text = MDKTools.getString("forget_pwd")
            tvForgetPwd!!.setTextColor(-0xff3c01)
            tvForgetPwd!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())
            linearContent.addView(tvForgetPwd)
        }
        // tvForgetPwd is null when the user is not logged in, so the color is skipped.
        if (!TextUtils.isEmpty(map["bottomColor"])) {
            tvForgetPwd?.setTextColor(StringUtils.str2Hex(map["bottomColor"]).toInt())
        }
        return linearContent
    }

    /**
     * Does nothing if called before getContentView, because btMainStyle is still null; the given
     * listener runs through the wrapper's onSingleClick.
     */
    fun setMainStyleListener(listener: View.OnClickListener) {
        btMainStyle?.setOnClickListener(object : TimeClickListener() {
            override fun onSingleClick(v: View) {
                listener.onClick(v)
            }
        })
    }

    /**
     * tvForgetPwd exists only for a logged-in user in single-password mode (or an unmatched type);
     * otherwise this does nothing.
     */
    fun setFindPwdListener(listener: View.OnClickListener) {
        tvForgetPwd?.setOnClickListener(listener)
    }

    /**
     * Empty or null text is ignored, and the current notice is kept.
     */
    fun setNoticeText(text: String, changeHeight: Boolean = false) {
        if (TextUtils.isEmpty(text)) {
            return
        }
        tvNotice?.text = text
        // 布局完成后按宽度重新断行
        tvNotice?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                tvNotice?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                tvNotice?.text = StringUtils.autoSplitText(tvNotice)
            }
        })
    }

    /**
     * inputFinish receives the input field's text on an editor action; sendCode runs when the
     * captcha code text is tapped.
     */
    interface Action {
        fun inputFinish(text: String?)
        fun sendCode()
    }

    /**
     * Requires the context to be an Activity, because the keyboard step casts it and the cast
     * throws otherwise.
     */
    fun startTiming() {
        // sendCaptchaInput exists only for single-password mode with captcha enabled and no login;
        // otherwise the focus and timing calls do nothing, but the keyboard is still hidden.
        sendCaptchaInput?.requestFocus()
        val map = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        // Checks only that the key exists, unlike the isEmpty checks in getContentView; a missing
        // key passes 0 as the color.
        val btnTxtHoverRgb = if (map.containsKey("codeShowColor")) StringUtils.str2Hex(
            map["codeShowColor"]
        ).toInt() else 0
        val btnTxtForbidRgb =
            if (map.containsKey("codeTimeColor")) StringUtils.str2Hex(map["codeTimeColor"]).toInt() else 0
        sendCaptchaInput?.startTiming(btnTxtForbidRgb, btnTxtHoverRgb)
        Tools.hideKeyboard(context as Activity)
    }

    /**
     * These values are what getContentView expects at exts[1].
     */
    companion object {
        const val TYPE_EMAIL = 1 // 绑定邮箱
        const val TYPE_EMAIL_SINGLE_PASSWORD = 2
        const val TYPE_EMAIL_DOUBLE_PASSWORD = 3
    }
}
