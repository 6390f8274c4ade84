/*
 * Builds a full-screen dimmed overlay with a centred 310dp card where the user enters a captcha
 * sent to their email or mobile before modifying real-name details. Construction adds a back
 * button and a content column, then passes a Props bundle from constructProps to configViews,
 * which wires the captcha, confirm and switch buttons. Props carries the send and verify lambdas
 * that call ModifyRealNameService plus the mode's hint strings, so switching mode only rebuilds
 * Props and reruns configViews. Every service callback extends ExpiredVerifyCallback: success
 * finishes the activity with RESULT_OK, an expired ticket finishes it with RESULT_CANCELED, and
 * failure keeps the screen open.
 */
package com.landaRen.sdk.platform.module.shiren.modify

import android.annotation.SuppressLint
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
import com.landaRen.sdk.platform.module.realname.modify.ModifyRealNameService
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.view.ViewUtils
import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
class ModifyVerifyLayout(
    context: Activity,
    private val config: ModifyVerifyActivity.VerifyConfig
) : FrameLayout(context) {

    /**
     * Lazy, but first built inside contentView during init, so configViews always finds it already
     * added to the card.
     */
    private val mEnsureButton by lazy { MainStyleButton(context) }
    /**
     * Assigned in contentView; configViews reads it afterwards, so contentView must run before
     * configViews.
     */
    var mCaptchaInput: InputLayout? = null
    private val mVerifyModeHintView by lazy { TextView(context) }
    /**
     * Set only by createVerifyWays when both mobile and email are present; otherwise it stays null
     * and configViews skips the switch wiring.
     */
    var switchButton: TextView? = null
    /**
     * Order matters: the addView calls run backView and contentView, which create mCaptchaInput
     * and switchButton, before configViews attaches listeners to them.
     */
    init {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        setBackgroundColor(Color.parseColor("#55000000"))
        addView(
            LinearLayout(context).apply {
                layoutParams = LayoutParams(
                    dp2Px(310),
                    LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.CENTER
                }
                orientation = LinearLayout.VERTICAL
                background = DrawableUtils.getNineDrawable(
                    context,
                    Icon.getIconPath("sdk/image/mdk/normal/bg.9.png")
                )
                addView(backView())
                addView(contentView())
            }
        )
        // Email mode only when config.mobile equals the empty string; a null mobile is not equal
        // to it and falls to phone mode.
        configViews(
            if (""==config.mobile) {
                constructProps(context, "email", config)
            } else {
                constructProps(context, "phone", config)
            }
        )
    }

    private fun contentView(): View {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, 0, 0, dp2Px(10))
            layoutParams = LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                leftMargin = dp2Px(20)
                rightMargin = dp2Px(20)
            }
            // Looks colours up under the AccountVerifyLayout key, so code colours follow that
            // layout's game configuration. screenColors below uses this class's own key.
            val accountVerifyColors = MDKConfig.getInstance().getCurrentGameResource(
                "com.landaRen.sdk.platform.module.other.view.AccountVerifyLayout"
            )
            val screenColors = MDKConfig.getInstance().getCurrentGameResource(
                this@ModifyVerifyLayout::class.java.name
            )

            // Fallback used when this screen's game resources have no noticeHintTextColor entry.
            val hintColor = Color.parseColor("#666666")
            addView(
                ViewUtils.createTextViewSP(context, 12,
                    screenColors.let {
                        if (TextUtils.isEmpty(screenColors["noticeHintTextColor"])) {
                            hintColor
                        } else {
                            StringUtils.str2Hex(screenColors["noticeHintTextColor"]).toInt()
                        }
                    }, MDKTools.getString("second_real_name_verify_hint")).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            )
            addView(
                mVerifyModeHintView.apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(0, dp2Px(10), 0, 0)
                    }
                }
            )
            mCaptchaInput = InputLayout(context, 2).apply {
                // Default resend colour, replaced just below when the AccountVerifyLayout
                // resources define codeShowColor.
                tvCode?.setTextColor(0xFF00C3FF.toInt()) //发送倒计时可点击颜色
                if (!TextUtils.isEmpty(accountVerifyColors["codeShowColor"])) {
                 tvCode?.setTextColor(StringUtils.str2Hex(accountVerifyColors["codeShowColor"]).toInt())
                }
            }
            // 270dp fills the card exactly: 310dp card width minus the 20dp left and right margins
            // of this column.
            mCaptchaInput?.layoutParams = LinearLayout.LayoutParams(
                dp2Px(270),
                dp2Px(39)
            ).apply {
                setMargins(0,dp2Px(16),0,0)
            }
            this.addView(mCaptchaInput)

            this.addView(mEnsureButton.apply {
                text = MDKTools.getString("ensure")
                layoutParams = LinearLayout.LayoutParams(
                    dp2Px(270),
                    dp2Px(39)
                ).apply {
                    setMargins(0, dp2Px(20), 0, dp2Px(10))
                }
            })
            // Added last, so any switch or other-verify links sit below the confirm button.
            createVerifyWays(this)
        }
    }

    /**
     * Four cases: neither option returns with no views; switch only or other-verify only adds one
     * centred link; both adds a full-width row with switch on the left and other-verify on the
     * right.
     */
    private fun createVerifyWays(parent: LinearLayout) {
        if (!hasSwitchVerify() && !MDKTools.hasModifyRealNameOtherVerify()) {
            return
        }

        // Uses the "all" resource key, so the link colour is shared rather than per screen.
        val colors = MDKConfig.getInstance().getCurrentGameResource("all")

        var textColor = 0xFF00C3FF.toInt()
        if (!TextUtils.isEmpty(colors["otherWayColor"])) {
            textColor = StringUtils.str2Hex(colors["otherWayColor"]).toInt()
        }
        var verifyBtn: TextView? = null
        if (hasSwitchVerify() && !MDKTools.hasModifyRealNameOtherVerify()) {
            switchButton = createCenterBtn(textColor)
            parent.addView(switchButton)
        } else if (!hasSwitchVerify() && MDKTools.hasModifyRealNameOtherVerify()) {
            verifyBtn = createCenterBtn(textColor)
            parent.addView(verifyBtn)
        } else if (hasSwitchVerify() && MDKTools.hasModifyRealNameOtherVerify()) {
            RelativeLayout(context).apply {
                layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(0, dp2Px(2), 0, dp2Px(2))
                }
                switchButton = createSideBtn(textColor, RelativeLayout.ALIGN_PARENT_LEFT)
                addView(switchButton)

                verifyBtn = createSideBtn(textColor, RelativeLayout.ALIGN_PARENT_RIGHT)
                addView(verifyBtn)

                parent.addView(this)
            }
        }

        // Safe-call because verifyBtn stays null in the switch-only case; there only switchButton
        // exists and configViews gives it its text.
        verifyBtn?.text = MDKTools.getString("verify_other")

        verifyBtn?.setOnClickListener {
            ModifyRealNameService.otherVerify(context as Activity)
        }
    }

    private fun createCenterBtn( textColor: Int):TextView {
        return TextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                setMargins(0, dp2Px(2), 0, dp2Px(2))
            }
            includeFontPadding = true
            setPadding(0, dp2Px(8), 0, dp2Px(8))
            setTextColor(textColor)
            // Size is set in pixels from dp2Px(12), so it scales with screen density but not with
            // the user's font scale setting.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2Px(12).toFloat())
            isClickable = true
        }
    }

    private fun createSideBtn(textColor: Int, sideType: Int):TextView {
        return TextView(context).apply {
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(sideType)
            }
            includeFontPadding = true
            setPadding(0, dp2Px(8), 0, dp2Px(8))
            setTextColor(textColor)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2Px(12).toFloat())
            isClickable = true
        }
    }

    /**
     * True only when both contacts are non-empty; TextUtils.isEmpty counts null as empty.
     */
    private fun hasSwitchVerify(): Boolean {
        return !TextUtils.isEmpty(config.mobile) && !TextUtils.isEmpty(config.email)
    }

    /**
     * Runs once from init and again on each switch tap; setOnClickListener replaces the previous
     * listener, so taps never stack handlers, and a tracking event is sent on every call.
     */
    private fun configViews(props: Props) {
        if (props.type == "email") {
            MDKTracker.traceRealName(3, 9)
        }
        else {
            MDKTracker.traceRealName(3, 2)
        }
        mEnsureButton.setOnClickListener {
            // content may be null; the isEmpty check covers that, so orEmpty below never actually
            // supplies a blank captcha.
            val captcha = mCaptchaInput?.content
            if (TextUtils.isEmpty(captcha)) {
                Toast.makeText(context, props.emptyCaptchaHint, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            props.ensureClickListener(captcha.orEmpty(), object : ExpiredVerifyCallback() {
                override fun onSuccess() {
                    (context as Activity).run {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            })
        }
        mCaptchaInput?.apply {
            setInputHint(props.inputLayoutHint)
        }
        // setOnClickListener marks a view clickable, so the current state is saved here and
        // restored after wiring, keeping a resend link that is not clickable, for example during a
        // countdown, from being re-enabled by a mode switch.
        val captchaIsClickable = mCaptchaInput?.tvCode?.isClickable ?: true
        mCaptchaInput?.tvCode?.setOnClickListener {
            props.captchaClickListener(object : ExpiredVerifyCallback() {
                override fun onSuccess() {
                    Toast.makeText(context, props.captchaSuccessHint, Toast.LENGTH_SHORT).show()
                    // Countdown starts only after the service reports the captcha was sent.
                    startTime()
                }
            })
        }
        mCaptchaInput?.tvCode?.run {
            this.isClickable = captchaIsClickable
        }
        mVerifyModeHintView.text = props.verifyModeHint

        // 验证方式切换
        switchButton?.run {
            text = props.switchHint
            // Passes "mobile" rather than "phone"; constructProps treats every type other than
            // "email" as the phone branch, so both names give the same Props.
            setOnClickListener {
                configViews(constructProps(context as Activity,
                    (if (props.type == "email") "mobile" else "email"), config))
            }
        }
    }

    /**
     * Colours missing from the AccountVerifyLayout resources are passed to startTiming as 0.
     */
    fun startTime() {
        val accountVerifyColors = MDKConfig.getInstance().getCurrentGameResource(
            "com.landaRen.sdk.platform.module.other.view.AccountVerifyLayout"
        )

        val showTextColor = if (!TextUtils.isEmpty(accountVerifyColors["codeShowColor"])) {
            StringUtils.str2Hex(accountVerifyColors["codeShowColor"]).toInt()
        } else {
            0
        }

        val showTimeColor = if (!TextUtils.isEmpty(accountVerifyColors["codeTimeColor"])) {
            StringUtils.str2Hex(accountVerifyColors["codeTimeColor"]).toInt()
        } else {
            0
        }
        mCaptchaInput?.startTiming(showTimeColor, showTextColor)
    }

    /**
     * A 40dp tap area around a centred 14dp icon; tapping finishes the activity without calling
     * setResult, so the caller gets Android's default RESULT_CANCELED.
     */
    private fun backView(): View {
        return FrameLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(dp2Px(40),
                dp2Px(40))
            this.addView(ImageView(context).apply {
                setImageDrawable(
                    DrawableUtils.getDrawable(
                        context,
                        Icon.getIconPath("sdk/image/mdk/normal/back.png"),
                        dp2Px(14),
                        dp2Px(14)
                    )
                )
                scaleType = ImageView.ScaleType.CENTER
                layoutParams = LayoutParams(
                    dp2Px(14),
                    dp2Px(14),
                ).apply {
                    gravity = Gravity.CENTER
                }
            })
            setOnClickListener { (context as Activity).finish() }
        }
    }

    /**
     * Multiplies by display density and rounds; at density 2.75, 10dp becomes 27.5 and rounds to
     * 28px.
     */
    private fun dp2Px(dps: Int): Int {
        return (dps * resources.displayMetrics.density).roundToInt()
    }

    /**
     * One mode's behaviour: type selects tracking and the next switch target, the two lambdas send
     * and verify the captcha, and the strings fill the hint, empty-input toast, input hint,
     * send-success toast and switch link.
     */
    internal data class Props(
        val type: String,
        val captchaClickListener: (ModifyRealNameService.VerifyCallback) -> Unit,
        val ensureClickListener: (String, ModifyRealNameService.VerifyCallback) -> Unit,
        val verifyModeHint: String,
        val emptyCaptchaHint: String,
        val inputLayoutHint: String,
        val captchaSuccessHint: String,
        val switchHint: String
    )

    /**
     * Addresses shown in the hints come from config.entity.account, not from config.email or
     * config.mobile used to pick the mode; only the email success toast includes the address.
     */
    private fun constructProps(
        context: Activity,
        type: String,
        config: ModifyVerifyActivity.VerifyConfig
    ): Props {
        val loginEntity = config.entity.account
        return when (type) {
            "email" -> {
                Props(
                    type,
                    { callback -> ModifyRealNameService.sendEmailCaptcha(context, config, callback) },
                    { captcha, callback ->
                        ModifyRealNameService.verifyEmailCaptcha(context, config, captcha, callback)
                    },
                    MDKTools.getString("tips_prefix_verify_email") + loginEntity.email,
                    MDKTools.getString("captcha_mail_empty"),
                    MDKTools.getString("input_mail_code"),
                    String.format(MDKTools.getString("send_mail_success"), loginEntity.email),
                    MDKTools.getString("verify_phone")
                )
            }
            else -> {
                Props(
                    type,
                    { callback -> ModifyRealNameService.sendMobileCaptcha(context, config, callback) },
                    { captcha, callback ->
                        ModifyRealNameService.verifyMobileCaptcha(context, config, captcha, callback)
                    },
                    MDKTools.getString("tips_prefix_verify_mobile") + loginEntity.mobile,
                    MDKTools.getString("captcha_empty"),
                    MDKTools.getString("input_code_number"),
                    MDKTools.getString("captcha_success"),
                    MDKTools.getString("verify_email")
                )
            }
        }
    }

    /**
     * Inner so it can reach the layout's context; subclasses supply only onSuccess.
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
