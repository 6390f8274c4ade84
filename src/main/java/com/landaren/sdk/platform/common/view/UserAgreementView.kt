/*
 * Builds a horizontal row of a toggleable checkbox image followed by a notice text whose agreement
 * and privacy labels are underlined, clickable spans. Everything is assembled in init. The text
 * comes from MDKTools strings, and the colour and size come from the game resource map stored
 * under this class's name. Tapping a span calls the matching method on the optional Action, and
 * selected() reads the checkbox state. Callers should therefore assign action before the user can
 * tap, and query selected() when they need the checkbox state.
 */
package com.landaRen.sdk.platform.common.view

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils

/**
 * @Description: 协议勾选框，附带用户协议与隐私协议链接
 */
class UserAgreementView(context: Context) : LinearLayout(context) {
    /**
     * Receives span taps; while it is null, tapping either link does nothing.
     */
    var action: Action? = null
    var icon: ImageView? = null

    init {
        icon = ImageView(context)
        // A 50-unit box minus 13 units of padding on each side leaves 50 - 26 = 24 units, which
        // matches the 24-unit size of both drawables.
        var layoutParams = LayoutParams(getPx(50), getPx(50))
        icon?.setPadding(getPx(13), getPx(13), getPx(13), getPx(13))
        icon?.layoutParams = layoutParams
        // This still takes effect although it is set after assignment, because icon holds this
        // same params object.
        layoutParams.gravity = Gravity.CENTER_VERTICAL
        // The two images are paired into one drawable, and which one is shown follows the view's
        // isSelected state, which the click listener flips.
        icon?.setImageDrawable(
            DrawableUtils.newSelectedDrawable(
                DrawableUtils.getDrawable(
                    context,
                    Icon.getIconPath("sdk/image/mdk/normal/selected.png"),
                    getPx(24),
                    getPx(24)
                ),
                DrawableUtils.getDrawable(
                    context,
                    Icon.getIconPath("sdk/image/mdk/normal/unselected.png"),
                    getPx(24),
                    getPx(24)
                )
            )
        )
        icon?.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                icon?.let {
                    it.isSelected = !it.isSelected
                }

            }

        })
        // Starts selected, which shows the box unticked: selected() stays true until the user
        // ticks it.
        icon?.let {
            it.isSelected = true
            addView(it)
        }

        var notice = MDKTools.getString("user_agreement_notice")
        var agreementLabel = MDKTools.getString("user_agreement_notice_ua")
        var privacyLabel = MDKTools.getString("user_agreement_notice_privacy")

        // notice is used as a format string that receives the agreement label first and the
        // privacy label second.
        var str = String.format(notice, agreementLabel, privacyLabel)
        val spannableString = SpannableString(str)

        // The span bounds come from indexOf on the formatted text, so each label must appear
        // verbatim in it. A missing label gives -1, and setSpan then throws. If a label occurs
        // twice, only its first occurrence becomes a link.
        spannableString.setSpan(object: TextClick(){
            override fun onClick(widget: View) {
                action?.let {
                    it.userAgreement()
                }
            }
        } ,
            str.indexOf(MDKTools.getString("user_agreement_notice_ua")),
            str.indexOf(MDKTools.getString("user_agreement_notice_ua")) + MDKTools.getString(
            "user_agreement_notice_ua"
        ).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannableString.setSpan(object: TextClick(){
            override fun onClick(widget: View) {
                action?.let {
                    it.privacy()
                }
            }
        },
            str.indexOf(MDKTools.getString("user_agreement_notice_privacy")),
            str.indexOf(MDKTools.getString("user_agreement_notice_privacy")) + MDKTools.getString(
            "user_agreement_notice_privacy"
        ).length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        var textView = TextView(context)
        layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER_VERTICAL
        layoutParams.setMargins(getPx(13), 0, 0, 0)
        textView.setPadding(0, getPx(8), 0, getPx(8))
        // Looks up style overrides keyed by this class's name; when a key is missing, the text
        // falls back to light grey and Text.SIZE_18.
        var colors = MDKConfig.getInstance().getCurrentGameResource(this.javaClass.name)
        textView.setTextColor(
            when (colors.containsKey("textColor")) {
                true -> StringUtils.str2Hex(colors.get("textColor")).toInt()
                false -> Color.LTGRAY
            }
        )

        var textSize = when (colors.containsKey("textSize")) {
            // Text.SIZE_18 is passed as the default argument in case the stored value cannot be
            // read as an int.
            true -> MDKTools.string2IntSafely(
                colors.get("textSize"),
                Text.SIZE_18
            )
            false -> Text.SIZE_18
        }
        // The size is run through getPx and then set in raw pixels, so textSize is given in the
        // same design units as every other dimension here.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(textSize).toFloat())
        textView.layoutParams = layoutParams
        textView.setText(spannableString)
        // Hides the background highlight that LinkMovementMethod draws behind a pressed span.
        textView.highlightColor = resources.getColor(android.R.color.transparent)
        // Without this movement method, the ClickableSpans never receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        addView(textView)

    }

    /**
     * Reports the checkbox's isSelected flag, or false if icon has been set to null from outside.
     */
    fun selected(): Boolean {
        icon?.let {
            return it.isSelected
        }
        return false
    }

    /**
     * Converts design units to pixels for this view's context; every size in the view goes through
     * it.
     */
    private fun getPx(dp: Int): Int {
        return ScreenUtils.getDesignPx(context, dp)
    }

    interface Action {
        // 用户协议 link
        fun userAgreement()

        // 隐私协议 link
        fun privacy()
    }

    // 为了实现富文本效果，增加下划线
    abstract class TextClick : ClickableSpan() {
        /**
         * Skips super, so the span keeps the TextView's text colour instead of the link colour and
         * only gains an underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = true
        }
    }
}
