/*
 * Builds the registration panel: either a phone-number field with a captcha field, or an email
 * field with a password field, followed by the user agreement row and a submit button. The super
 * constructor calls getContentView with the email flag in exts. That call loads the themed colour
 * map into resource, then builds both inputs so their listeners can reach each other through
 * mFirstInput and mSecondInput. Button clicks and keyboard actions are forwarded to the Action
 * held in action: captcha requests in phone mode, and login with both field texts. startTiming is
 * called from outside to start the countdown on the second field.
 */
package com.landaRen.sdk.platform.module.register.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.common.view.UserAgreementView
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.TimeClickListener
import com.landaRen.support.view.TimeEditorActionListener
import com.landaren.combo.support.ToastUtils

/**
 * MDK注册界面内容的布局
 */
class RegisterLayout(context: Context, private val isEmail: Boolean = false) : SimpleLayout(context, false, true, ViewGroup.LayoutParams.WRAP_CONTENT, isEmail) {

    /**
     * Every use checks for null first, so while this is unset, taps and keyboard actions do
     * nothing.
     */
    var action: Action? = null

    /**
     * Both inputs are assigned only inside the create methods, which run during getContentView.
     */
    private var mFirstInput: InputLayout? = null
    private var mSecondInput: InputLayout? = null

    /**
     * Colour strings keyed by name for this class; a missing key falls back to a built-in colour.
     */
    lateinit var resource: Map<String, String>

    lateinit var userAgreement: UserAgreementView

    /**
     * 设置内容区域
     */
    override fun getContentView(vararg exts: Any): View {
        // Called from the super constructor, so the isEmail property is not yet set here
        val emailMode = exts[0] as Boolean
        // The root fills its parent with design-scaled margins of 10 on top and 40 on the other
        // sides, converted by ScreenUtils.getDesignPx.
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        params.topMargin = ScreenUtils.getDesignPx(context, 10f)
        params.rightMargin = ScreenUtils.getDesignPx(context, 40f)
        params.leftMargin = ScreenUtils.getDesignPx(context, 40f)
        params.bottomMargin = ScreenUtils.getDesignPx(context, 40f)
        root.layoutParams = params
        // Must be assigned before the two create calls below, because both read inputTextColor
        // from it and the phone listeners read colour keys.
        resource = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        root.addView(createFirstInput(emailMode))
        root.addView(createSecondInput(emailMode))
        userAgreement = UserAgreementView(context)
        val agreementParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        userAgreement.layoutParams = agreementParam
        // Both links open a web page through WebManager with a localized title; the other
        // arguments are the same for both.
        userAgreement.action = object : UserAgreementView.Action {
            override fun privacy() {
                WebManager.getInstance().load(MdkDomain.privacyAgreement, "", null, 2, MDKTools.getString("privacy"), false)
            }

            override fun userAgreement() {
                WebManager.getInstance().load(MdkDomain.userAgreement, "", null, 2, MDKTools.getString("user_agreement"), false)
            }
        }
        agreementParam.setMargins(0, getPx(13), 0, 0)
        root.addView(userAgreement)
        val loginBtn = MainStyleButton(context)
        val btnParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(78))
        loginBtn.setOnClickListener(object : TimeClickListener() {
            override fun onSingleClick(v: View?) {
                // The same agreement gate is repeated in both second-field editor actions. Login
                // goes to action only when selected() returns false; otherwise a toast is shown.
                if (!userAgreement.selected()) {
                    if (action != null) {
                        action!!.login(mFirstInput?.getText(), mSecondInput?.getText())
                    }
                } else {
                    ToastUtils.show(MDKTools.getString("read_user_agreement_first"))
                }
            }
        })
        btnParam.topMargin = ScreenUtils.getDesignPx(context, 27f)
        loginBtn.layoutParams = btnParam
        // Only email mode with enableEmailCaptcha set shows "next"; every other case shows the
        // register-and-login text.
        if (emailMode) {
            if (MDKConfig.getInstance().initConfig.enableEmailCaptcha) {
                loginBtn.text = MDKTools.getString("next")
            } else {
                loginBtn.text = MDKTools.getString("register_login")
            }
        } else {
            loginBtn.text = MDKTools.getString("register_login")
        }
        root.addView(loginBtn)
        return root
    }

    /**
     * 验证码点击后开始计时时变窗口的效果
     */
    fun startTiming() {
        // A missing key gives colour 0 here, unlike the create methods, which fall back to fixed
        // non-zero defaults.
        val showColor = if (resource.containsKey("codeShowColor")) StringUtils.str2Hex(resource["codeShowColor"]).toInt() else 0
        val timeColor = if (resource.containsKey("codeTimeColor")) StringUtils.str2Hex(resource["codeTimeColor"]).toInt() else 0
        if (mSecondInput != null) {
            mSecondInput!!.startTiming(timeColor, showColor)
        }
        if (mSecondInput != null) {
            mSecondInput!!.requestFocus()
        }
        // The cast requires the layout's context to be an Activity; any other Context throws
        // ClassCastException.
        Tools.hideKeyboard(context as Activity)
    }

    /**
     * 通过输入手机号获取 手机验证码，或输入邮箱
     *
     * @param isEmail 是否是邮箱注册
     * @return first输入框
     */
    private fun createFirstInput(isEmail: Boolean): InputLayout {
        if (!isEmail) {
            // Phone mode. The captcha button on the second field is driven by the length of this
            // text: exactly 11 characters enables it.
            mFirstInput = InputLayout(context, 1, MDKTools.getString("input_phone_number_bind"), 6)
            mFirstInput?.let {
                it.setFinishInputListener(object : TimeEditorActionListener() {
                    override fun onSingleEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                        if (v != null) {
                            val s = v.text
                            // A captcha is requested from the keyboard action only for exactly 11
                            // characters and only when no countdown is running. For example, 10
                            // digits, or 11 digits during a countdown, send nothing. Returning
                            // false leaves the default editor handling in place.
                            if (s != null && s.length == 11 && (mSecondInput == null || !mSecondInput!!.isOnTime)) {
                                if (action != null) {
                                    action!!.getCaptcha(mFirstInput?.getText())
                                }
                            }
                        }
                        return false
                    }
                })
            }

            mFirstInput?.let {
                setInputFilter(it, object : SimpleLayout.InputListener {
                    override fun onTextChanged(text: String) {
                        // While the countdown runs, the timer owns the captcha button's state, so
                        // text edits must not re-enable it.
                        if (mSecondInput == null || mSecondInput!!.isOnTime) return
                        if (!TextUtils.isEmpty(text) && text.length == 11) {
                            // Default colour for the enabled state, replaced by codeShowColor when
                            // the resource defines it.
                            var color = -0xff3c01
                            if (!TextUtils.isEmpty(resource["codeShowColor"])) {
                                color = StringUtils.str2Hex(resource["codeShowColor"]).toInt()
                            }
                            mSecondInput?.tvCode?.setTextColor(color)
                            mSecondInput?.tvCode?.isClickable = true
                        } else {
                            // Default colour for the disabled state, replaced by codeNormalColor
                            // when present.
                            var color = -0x666667
                            if (!TextUtils.isEmpty(resource["codeNormalColor"])) {
                                color = StringUtils.str2Hex(resource["codeNormalColor"]).toInt()
                            }
                            mSecondInput?.tvCode?.setTextColor(color)
                            mSecondInput?.tvCode?.isClickable = false
                        }
                    }
                })
            }

        } else {
            // Email mode has no captcha wiring, so the first field here only collects the address.
            mFirstInput = InputLayout(context, 0, MDKTools.getString("input_email"), 32)
            mFirstInput?.let { it.setMaxLength(50) }
        }
        val inputTextColor = resource["inputTextColor"]
        if (!TextUtils.isEmpty(inputTextColor)) {
            mFirstInput!!.setTextColor(StringUtils.str2Hex(inputTextColor).toInt())
        }
        return mFirstInput!!
    }

    /**
     * 输入验证码或密码的view
     *
     * @param isEmail 是否是邮箱注册
     * @return 第二个输入框
     */
    private fun createSecondInput(isEmail: Boolean): InputLayout {
        if (!isEmail) {
            // Phone mode. The second field holds the captcha code and owns the countdown that
            // mFirstInput's listeners consult through isOnTime.
            mSecondInput = InputLayout(context, 2, MDKTools.getString("input_code_number"))
            mSecondInput?.let {
                it.setFinishInputListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                        // Keyboard submit is ignored unless the code is exactly 6 characters; the
                        // button path has no such length check.
                        if (mSecondInput!!.getText().length != 6) return false
                        if (!userAgreement.selected()) {
                            if (action != null) {
                                action!!.login(mFirstInput?.getText(), mSecondInput?.getText())
                            }
                        } else {
                            ToastUtils.show(MDKTools.getString("read_user_agreement_first"))
                        }
                        return false
                    }
                })
            }
            mSecondInput?.let {
                it.setTimeFinishListener(object : InputLayout.OnTimeFinishListener {
                    override fun onFinish() {
                        // When the countdown ends, the captcha button becomes clickable again only
                        // if the phone field still holds 11 characters. Otherwise it stays
                        // disabled until the text watcher sees 11 characters.
                        if (!TextUtils.isEmpty(mFirstInput!!.text) && mFirstInput!!.text.length == 11) {
                            mSecondInput?.tvCode?.isClickable = true
                        }
                    }
                })
            }
            mSecondInput?.setCodeClickListener(object : TimeClickListener() {
                override fun onSingleClick(v: View?) {
                    if (action != null) {
                        action!!.getCaptcha(mFirstInput?.getText())
                    }
                }
            })

            mSecondInput?.let{
                // The captcha button starts disabled because the phone field starts empty.
                it.tvCode?.isClickable = false
            }
        }else{
            // Email mode. The second field is a password, and submitting from the keyboard logs in
            // with no length check.
            mSecondInput = InputLayout(context, 4, MDKTools.getString("input_password"))
            mSecondInput?.let{
                it.setFinishInputListener(object :
                    TextView.OnEditorActionListener {
                    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                        if (!userAgreement.selected()) {
                            if (action != null) {
                                action!!.login(mFirstInput?.getText(), mSecondInput?.getText())
                            }
                        } else {
                            ToastUtils.show(MDKTools.getString("read_user_agreement_first"))
                        }
                        return false
                    }
                })
            }
        }
        // Assumes InputLayout already carries LinearLayout.LayoutParams; if the params are null or
        // of another type, this line throws.
        val params = mSecondInput!!.layoutParams as LinearLayout.LayoutParams
        params.topMargin = ScreenUtils.getDesignPx(context, 20f)
        if (mSecondInput != null) {
            mSecondInput!!.requestLayout()
        }
        val inputTextColor = resource["inputTextColor"]
        if (!TextUtils.isEmpty(inputTextColor)) {
            mSecondInput!!.setTextColor(StringUtils.str2Hex(inputTextColor).toInt())
        }
        return mSecondInput!!
    }

    /**
     * The host implements this to receive user intents; getCaptcha is open with an empty body, so
     * hosts that never request codes need not override it.
     */
    abstract class Action {
        /**
         * first is the phone number or email address; second is the captcha code or password,
         * depending on the mode.
         */
        abstract fun login(first: String?, second: String?)
        abstract fun otherWay()
        open fun getCaptcha(phone: String?){}
    }
}
