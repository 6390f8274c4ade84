/*
 * Builds a full-screen, dimmed dialog in which the user confirms a real-name change with a captcha
 * sent either to the account's email or to its mobile number. The constructor first assembles the
 * view tree: a back control, hint texts, the captcha input, the confirm button and, when the
 * config allows it, controls to switch channel or open another verification screen. Only after
 * that does configViews bind the channel-specific texts and actions from a Props built by
 * constructProps, because it needs the input and switch views to exist already. Switching channel
 * builds new Props and calls configViews again, which replaces the earlier listeners and texts.
 * Outcomes go back to the host activity through setResult and finish.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.view.ViewUtils

import kotlin.math.roundToInt

/**
 * 常规验证
 */
class SafetyVerifyLayout(context: Activity, private val config: SafetyVerifyActivity.VerifyConfig) : FrameLayout(context) {

    /**
     * Holds one channel's texts and service actions, so the screen can switch between email and
     * mobile by rebinding a different instance rather than rebuilding views.
     */
    data class Props(
            val type: String,
            val captchaClickListener: (ModifyRealNameService.VerifyCallback) -> Unit,
            val ensureClickListener: (String, ModifyRealNameService.VerifyCallback) -> Unit,
            val verifyModeHint: String,
            val emptyCaptchaHint: String,
            val inputLayoutHint: String,
            val captchaSuccessHint: String,
            val switchHint: String
    )

    private val mEnsureButton by lazy { MainStyleButton(context) }

    private val mVerifyModeHintView by lazy { TextView(context) }

    /**
     * Assigned in contentView during construction. configViews reaches it through safe calls, so
     * it must not run before contentView.
     */
    var mCaptchaInput: InputLayout? = null

    /**
     * Left null when the switch control is not built. configViews then skips its text and
     * listener.
     */
    var switchButton: TextView? = null

    init {
        // The view covers the whole activity. The 0x55 alpha black dims what is behind it.
        this.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.setBackgroundColor(Color.parseColor("#55000000"))

        //背景
        LinearLayout(context).apply {
            // The card is 310dp wide and centred; its height follows the content.
            layoutParams = FrameLayout.LayoutParams(dp2Px(310), ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
            orientation = LinearLayout.VERTICAL
            val iconPath = Icon.getIconPath("sdk/image/mdk/normal/bg.9.png")
            setBackgroundDrawable(
                    DrawableUtils.getNineDrawable(
                            context,
                            iconPath
                    )
            )
            this@SafetyVerifyLayout.addView(this)
        }.apply {
            addView(backView())
            addView(contentView())
        }
        // Only an empty mobile string selects the email channel; any other value starts on the
        // phone channel. This call has to follow contentView, which creates the views that
        // configViews binds.
        if (config.mobile == "") {
            configViews(constructProps(context, "email", config))
        } else {
            configViews(constructProps(context, "phone", config))
        }
    }

    private fun contentView(): View {
        val contentLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            this.setPadding(0, 0, 0, dp2Px(10))
            this.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                leftMargin = dp2Px(20); rightMargin = dp2Px(20)
            }
        }
        // Captcha-related colours come from the resource map of another screen, while the hint
        // colour uses this class's own map. A missing key yields null, which TextUtils.isEmpty
        // treats as empty, so the default colour stays.
        val accountVerifyColors = MDKConfig.getInstance().getCurrentGameResource("com.landaRen.sdk.platform.module.other.view.AccountVerifyLayout")//账号验证界面的部分自定义，用在验证码上面
        val screenColors = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)

        var color = Color.parseColor("#666666")
        if (!TextUtils.isEmpty(screenColors["noticeHintTextColor"]))
            color = StringUtils.str2Hex(screenColors["noticeHintTextColor"]).toInt()
        ViewUtils.createTextViewSP(
                context,
                12,
                color,
                MDKTools.getString("second_real_name_verify_hint")
        ).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            contentLayout.addView(this)
        }
        // 设备验证方式的提示View
        mVerifyModeHintView.apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, dp2Px(10), 0, 0)
            }
            contentLayout.addView(this)
        }

        //验证码
        mCaptchaInput = InputLayout(context, 2).apply {
            // Default colour for the code control, replaced below when the resource map supplies
            // codeShowColor.
            this.tvCode?.setTextColor(0xFF00C3FF.toInt())
        }
        if (!TextUtils.isEmpty(accountVerifyColors["codeShowColor"])) {//验证码
            this.mCaptchaInput?.tvCode?.setTextColor(StringUtils.str2Hex(accountVerifyColors["codeShowColor"]).toInt())
        }
        val inputParams = LinearLayout.LayoutParams(dp2Px(270), dp2Px(39))
        this@SafetyVerifyLayout.mCaptchaInput?.layoutParams = inputParams
        // Setting margins after assigning the params still takes effect because they are the same
        // object.
        inputParams.setMargins(0, dp2Px(16), 0, 0)
        if (!TextUtils.isEmpty(accountVerifyColors["inputTextColor"])) {//输入框字体颜色
            this.mCaptchaInput?.setTextColor(StringUtils.str2Hex(accountVerifyColors["inputTextColor"]).toInt())
        }
        contentLayout.addView(this.mCaptchaInput)
        // 底部按钮
        mEnsureButton.apply {
            this.text = MDKTools.getString("ensure")
            val buttonParams = LinearLayout.LayoutParams(dp2Px(270), dp2Px(39)).also {
                this.layoutParams = it
            }
            buttonParams.setMargins(0, dp2Px(20), 0, dp2Px(10))
            contentLayout.addView(this)
        }
        // Must run after the confirm button is added so that any switch or other-way controls
        // appear below it.
        createVerifyWays(contentLayout)
        return contentLayout
    }

    /**
     * Chooses among four layouts. With neither option, nothing is added. With only the switch, it
     * is centred. With only other-way, that is centred. With both, the switch sits on the left and
     * other-way on the right of one row.
     */
    private fun createVerifyWays(parent: LinearLayout) {
        if (!hasSwitchVerify() && !MDKTools.hasModifyRealNameOtherVerify()) {
            return
        }
        // 色彩信息
        var textColor = 0xFF00C3FF.toInt()
        val colors = MDKConfig.getInstance().getCurrentGameResource("all")
        if (!TextUtils.isEmpty(colors["otherWayColor"])) {
            textColor = StringUtils.str2Hex(colors["otherWayColor"]).toInt()
        }

        val verifyWays: TextView?
        // 创建部分设备验证Ways视图
        when {
            // Here the switch text and listener are filled in later by configViews, so verifyWays
            // stays null and the steps below skip it.
            hasSwitchVerify() && !MDKTools.hasModifyRealNameOtherVerify() -> {
                switchButton = createCenterBtn(textColor)
                parent.addView(switchButton)
                verifyWays = null   // switchBtn已经在parent中
            }
            !hasSwitchVerify() && MDKTools.hasModifyRealNameOtherVerify() -> {
                verifyWays = createCenterBtn(textColor)
                parent.addView(verifyWays)
            }
            else -> {// 显示：设备验证或者其他验证（string里面写了）
                val relativeLayout = RelativeLayout(context).apply {
                    layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        setMargins(0, dp2Px(2), 0, dp2Px(2))
                    }
                    parent.addView(this)
                }
                switchButton = createSideBtn(textColor, RelativeLayout.ALIGN_PARENT_LEFT).apply {
                    relativeLayout.addView(this)
                }
                verifyWays = createSideBtn(textColor, RelativeLayout.ALIGN_PARENT_RIGHT).apply {
                    relativeLayout.addView(this)
                }
            }
        }
        verifyWays?.apply {
            text = MDKTools.getString("verify_other")
        }
        // The selected mode and the config's ticket go to the other-verification activity; this
        // screen is not finished here.
        verifyWays?.setOnClickListener(object : ModifyVerifyModeListener() {
            override fun onSelectedVerifyMode(verifyMode: String) {
                MDKTools.jumpToModifyRealNameOtherVerifyActivity(verifyMode, config.ticket)
            }
        })
    }

    private fun createCenterBtn(textColor: Int) =
            TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    setMargins(0, dp2Px(2), 0, dp2Px(2))
                }
                setIncludeFontPadding(true)
                setPadding(0, dp2Px(8), 0, dp2Px(8))
                setTextColor(textColor)
                // The size is given in pixels from dp, so it scales with screen density but
                // ignores the user's font-scale setting.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2Px(12).toFloat())
                setClickable(true)
            }

    private fun createSideBtn(color: Int, rule: Int) =
            TextView(context).apply {
                layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    addRule(rule)
                }
                includeFontPadding = true
                setPadding(0, dp2Px(8), 0, dp2Px(8))
                setTextColor(color)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2Px(12).toFloat())
                isClickable = true
            }

    /**
     * A switch is only offered when both a mobile number and an email are present. Null and empty
     * count alike.
     */
    private fun hasSwitchVerify(): Boolean {
        return !TextUtils.isEmpty(config.mobile) && !TextUtils.isEmpty(config.email)
    }

    @Suppress("UNUSED_VARIABLE")
    private fun configViews(props: Props) {
        //埋点
        if (props.type == "email")
            MDKTracker.traceRealName(2, 9)
        else
            MDKTracker.traceRealName(2, 2)
        mEnsureButton.setOnClickListener {
            props.apply {
                // Missing views or text fall back to an empty string, which produces the
                // empty-captcha toast instead of a service call.
                val captcha = mCaptchaInput?.editText?.text?.toString().orEmpty()
                if (captcha.isEmpty()) {
                    Toast.makeText(context, emptyCaptchaHint, Toast.LENGTH_SHORT).show()
                } else {
                    ensureClickListener(captcha, object : ExpiredVerifyCallback() {
                        override fun onSuccess() {
                            (context as Activity).run {
                                // Success reports RESULT_OK to whoever started the host activity
                                // and closes it.
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        }
                    })
                }
            }
        }

        mCaptchaInput?.setInputHint(props.inputLayoutHint)
        // The clickable state is read before setOnClickListener, because attaching a listener
        // makes a view clickable. The value read, or true if there is no code view, is then
        // applied to the input layout.
        val captchaIsClickable = mCaptchaInput?.tvCode?.isClickable ?: true
        mCaptchaInput?.tvCode?.setOnClickListener {
            props.captchaClickListener(object : ExpiredVerifyCallback() {
                override fun onSuccess() {
                    // The countdown starts only after the service reports the captcha as sent, not
                    // on tap.
                    startTime()
                    Toast.makeText(context, props.captchaSuccessHint, Toast.LENGTH_SHORT).show()
                }
            })
        }
        mCaptchaInput?.setClickable(captchaIsClickable)
        mVerifyModeHintView.text = props.verifyModeHint

        switchButton?.apply {
            text = props.switchHint
        }

        switchButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The toggle goes email to "mobile" and anything else to "email". constructProps
                // treats every type other than "email" as phone, so "mobile" selects the phone
                // Props.
                var type = "email"
                if (props.type == "email") {
                    type = "mobile"
                }
                configViews(constructProps(context as Activity, type, config))
            }
        })
    }

    /**
     * Reads account from config.entity for the hint texts. For email, the success hint also embeds
     * the address through String.format. Each variant's switchHint names the other channel.
     */
    private fun constructProps(context: Activity, type: String, config: SafetyVerifyActivity.VerifyConfig): Props {
        val account = config.entity.account
        return when (type) {
            "email" -> Props(
                    type,
                    { callback -> ModifyRealNameService.sendEmailCaptcha(context, config, callback) },
                    { captcha, callback -> ModifyRealNameService.verifyEmailCaptcha(context, config, captcha, callback) },
                    MDKTools.getString("tips_prefix_verify_email") + account.email,
                    MDKTools.getString("captcha_mail_empty"),
                    MDKTools.getString("input_mail_code"),
                    String.format(MDKTools.getString("send_mail_success"), account.email),
                    MDKTools.getString("verify_phone")
            )
            else -> Props(
                    type,
                    { callback -> ModifyRealNameService.sendMobileCaptcha(context, config, callback) },
                    { captcha, callback -> ModifyRealNameService.verifyMobileCaptcha(context, config, captcha, callback) },
                    MDKTools.getString("tips_prefix_verify_mobile") + account.mobile,
                    MDKTools.getString("captcha_empty"),
                    MDKTools.getString("input_code_number"),
                    MDKTools.getString("captcha_success"),
                    MDKTools.getString("verify_email")
            )
        }
    }

    internal fun startTime() {
        val accountVerifyColors = MDKConfig.getInstance().getCurrentGameResource("com.landaRen.sdk.platform.module.other.view.AccountVerifyLayout")//账号验证界面的部分自定义，用在验证码上面
        // Both colours default to 0 when no override is configured, and are passed to startTiming
        // as they are.
        var colorCode = 0
        if (!TextUtils.isEmpty(accountVerifyColors["codeShowColor"])) //验证码
            colorCode = StringUtils.str2Hex(accountVerifyColors["codeShowColor"]).toInt()

        var colorTime = 0
        if (!TextUtils.isEmpty(accountVerifyColors["codeTimeColor"])) //倒计时颜色
            colorTime = StringUtils.str2Hex(accountVerifyColors["codeTimeColor"]).toInt()

        this.mCaptchaInput?.startTiming(colorTime, colorCode)
    }

    private fun backView(): View {
        val backWidth = 14
        val backHeight = 14
        val closeLayout = FrameLayout(context).apply {
            // The 40dp square gives a larger touch area than the 14dp icon centred inside it.
            layoutParams = LinearLayout.LayoutParams(dp2Px(40), dp2Px(40))
        }

        ImageView(context).apply {
            val iconPath = Icon.getIconPath("sdk/image/mdk/normal/back.png")
            setImageDrawable(
                    DrawableUtils.getDrawable(
                            context,
                            iconPath,
                            dp2Px(backWidth),
                            dp2Px(backHeight)
                    )
            )
            scaleType = ImageView.ScaleType.CENTER
            layoutParams = FrameLayout.LayoutParams(dp2Px(backWidth), dp2Px(backHeight)).apply {
                gravity = Gravity.CENTER
            }
            closeLayout.addView(this)
        }

        // Finishing here sets no result, so the caller sees the Activity default, RESULT_CANCELED.
        closeLayout.setOnClickListener {
            (context as Activity).finish()
        }

        return closeLayout
    }

    /**
     * Converts dp to whole pixels with the display density. For example, 39dp at density 1.5 gives
     * 58.5, which roundToInt turns into 59.
     */
    private fun dp2Px(dps: Int): Int {
        val scale = resources.displayMetrics.density
        return (dps.toFloat() * scale).roundToInt()
    }

    /**
     * Shared base for the send and verify callbacks: subclasses supply onSuccess, while an expired
     * ticket always closes the host with RESULT_CANCELED.
     */
    abstract inner class ExpiredVerifyCallback : ModifyRealNameService.VerifyCallback {
        override fun onTicketExpired() {
            (context as Activity).run {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }

        // The service has shown the server's message; the screen stays for another try.
        override fun onFailed() {
        }
    }
}
