/*
 * Builds, entirely in code, a full-screen dimmed overlay holding a centred card with the real name
 * and ID number, a start button, an agreement tick box with linked terms, and rule and skip links.
 * Every tappable part passes a lambda that picks one ActionListener method, and that lambda runs
 * against whatever listener is set when the tap happens. The layout keeps only the details it
 * shows and the tick state. The start button calls onVerify whether or not the box is ticked, so
 * the host must read isAgreementChecked itself and push changed details back through
 * updateUserInfo.
 */
package com.landaRen.sdk.platform.module.shiren

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.view.ViewUtils
import kotlin.math.roundToInt

/**
 * 人脸验证页面: the account's real name and ID number, the agreements the user must accept, and
 * the buttons that start the face check or skip it. What the user does goes to [actionListener].
 * The link to change the real-name details shows only when the face is bound for the first time
 * (isBind); a later check verifies against the details already bound.
 */
@SuppressLint("ViewConstructor")
class FaceVerifyLayout(
    context: Context,
    private var realName: String,
    private var identity: String,
    isBind: Boolean
) : FrameLayout(context) {

    /**
     * Stays null until the host sets it; while null, taps do nothing.
     */
    var actionListener: ActionListener? = null

    private val tvName: TextView
    private val tvIdentity: TextView
    /**
     * Created with the other properties, before init runs, so that createAgreement can set it up
     * and isAgreementChecked can read it.
     */
    private val agreementIcon = ImageView(context)

    init {
        // Fills the parent and paints translucent black (alpha 0x55) behind the card, which dims
        // whatever lies beneath.
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setBackgroundColor(Color.parseColor("#55000000"))
        // The game's theme may supply a title colour, and a missing or empty value falls back to
        // opaque 0xff333333. The same colour is used for the title and for both detail lines.
        val theme = MDKConfig.getInstance().getCurrentGameResource("all")
        val titleTextColor = theme["titleTextColor"]
        val titleColor =
            if (!TextUtils.isEmpty(titleTextColor)) StringUtils.str2Hex(titleTextColor).toInt()
            else 0xff333333.toInt()

        val card = LinearLayout(context).apply {
            // The width is converted from dp to pixels, so 310 dp at density 3.0 gives 930 px, and
            // the height follows the content.
            layoutParams = LayoutParams(dp2Px(310), ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
            orientation = LinearLayout.VERTICAL
            background = DrawableUtils.getNineDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/bg.9.png"))
        }
        addView(card)
        card.addView(createHeader(titleColor))

        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // The 20 dp side margins inset every row from the card's edge, and the bottom padding
            // keeps the lowest links off the card's lower border.
            setPadding(0, 0, 0, dp2Px(10))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                leftMargin = dp2Px(20)
                rightMargin = dp2Px(20)
            }
        }
        card.addView(content)

        content.addView(
            ViewUtils.createTextView(
                context, dp2Px(TEXT_SIZE_MIN), TIP_COLOR,
                MDKTools.getString("real_people_anti_addiction_tip")
            ).apply { layoutParams = wrapParams(0) }
        )
        tvName = ViewUtils.createTextView(context, dp2Px(TEXT_SIZE_SMALL), titleColor, "").apply {
            layoutParams = wrapParams(12)
        }
        content.addView(tvName)
        tvIdentity = ViewUtils.createTextView(context, dp2Px(TEXT_SIZE_SMALL), titleColor, "").apply {
            layoutParams = wrapParams(6)
        }
        content.addView(tvIdentity)
        // This call must come after both text views are assigned, because it writes the
        // constructor's name and ID into them.
        showUserInfo()
        // Without isBind the modify link is never added, so onModify can never fire.
        if (isBind) {
            content.addView(createLink(MDKTools.getString("real_people_modify")) { it.onModify() }.apply {
                layoutParams = wrapParams(6)
            })
        }

        content.addView(MainStyleButton(context).apply {
            text = MDKTools.getString("real_people_start_verify")
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(39)).apply {
                topMargin = dp2Px(16)
            }
            // Reads realName and identity when the tap happens, so details set by updateUserInfo
            // are the ones sent. The tick box is not checked here.
            setOnClickListener { actionListener?.onVerify(this@FaceVerifyLayout.realName, identity) }
        })
        content.addView(createAgreement())
        content.addView(createBottomLinks())
    }

    /**
     * Whether the user has ticked the agreements; they start unticked.
     */
    fun isAgreementChecked(): Boolean = agreementIcon.isSelected

    /**
     * Shows the details changed on the real-name screen; the next check uses them.
     */
    fun updateUserInfo(realName: String, identity: String) {
        this.realName = realName
        this.identity = identity
        showUserInfo()
    }

    private fun showUserInfo() {
        // A full-width colon (：) separates each localised label from its value.
        tvName.text = "${MDKTools.getString("realname_account_notice")}：$realName"
        tvIdentity.text = "${MDKTools.getString("realname_number_notice")}：$identity"
    }

    /**
     * Back on the left, the title in the middle, help on the right.
     */
    private fun createHeader(titleColor: Int): View {
        // The header is 44 dp tall, with back and help at the two ends and the title centred on
        // its own.
        val header = RelativeLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(44))
        }
        header.addView(createIcon("sdk/image/mdk/normal/back.png", RelativeLayout.ALIGN_PARENT_LEFT) {
            it.onBack()
        })
        header.addView(
            ViewUtils.createTextView(
                context, dp2Px(TEXT_SIZE_BIG), titleColor,
                MDKTools.getString("real_people_title")
            ).apply {
                layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { addRule(RelativeLayout.CENTER_IN_PARENT) }
            }
        )
        header.addView(createIcon("sdk/image/mdk/normal/question.png", RelativeLayout.ALIGN_PARENT_RIGHT) {
            it.onHelp()
        })
        return header
    }

    /**
     * side is a RelativeLayout rule such as ALIGN_PARENT_LEFT. The 44 dp frame takes the tap while
     * the 14 dp icon sits centred inside it, which gives a touch area larger than the image.
     */
    private fun createIcon(path: String, side: Int, action: (ActionListener) -> Unit): View {
        return FrameLayout(context).apply {
            layoutParams = RelativeLayout.LayoutParams(dp2Px(44), dp2Px(44)).apply { addRule(side) }
            addView(ImageView(context).apply {
                setImageDrawable(DrawableUtils.getDrawable(context, Icon.getIconPath(path), dp2Px(14), dp2Px(14)))
                scaleType = ImageView.ScaleType.CENTER
                layoutParams = LayoutParams(dp2Px(14), dp2Px(14)).apply { gravity = Gravity.CENTER }
            })
            // action chooses which ActionListener method to call, and let runs it only when a
            // listener is set at the moment of the tap.
            setOnClickListener { actionListener?.let(action) }
        }
    }

    /**
     * The tick box and the sentence naming the user agreement, the face-recognition agreement and
     * the minors' privacy rules, each name a link to its page.
     */
    private fun createAgreement(): View {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = wrapParams(10)
        }
        agreementIcon.apply {
            layoutParams = LinearLayout.LayoutParams(dp2Px(24), dp2Px(24))
            setPadding(dp2Px(5), dp2Px(5), dp2Px(5), dp2Px(5))
            setImageDrawable(
                DrawableUtils.newSelectedDrawable(
                    DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/unselected.png"), dp2Px(14), dp2Px(14)),
                    DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/selected.png"), dp2Px(14), dp2Px(14))
                )
            )
            // The box always starts unticked. Each tap flips isSelected, which is the state
            // isAgreementChecked returns.
            isSelected = false
            setOnClickListener { isSelected = !isSelected }
        }
        row.addView(agreementIcon)

        val userAgreement = MDKTools.getString("user_agreement_notice_ua")
        val faceAgreement = MDKTools.getString("real_people_face_agreement")
        val minorPrivacy = MDKTools.getString("real_people_minor_privacy")
        // The notice is a format string that takes the three names in order. The code then
        // searches the result for the same strings so that each name can become a link.
        val sentence = String.format(
            MDKTools.getString("real_people_agreement_notice"),
            userAgreement, faceAgreement, minorPrivacy
        )
        val text = SpannableString(sentence)
        linkSpan(text, sentence, userAgreement) { it.onShowUserAgreement() }
        linkSpan(text, sentence, faceAgreement) { it.onShowFaceAgreement() }
        linkSpan(text, sentence, minorPrivacy) { it.onShowMinorPrivacy() }
        row.addView(ViewUtils.createTextView(context, dp2Px(TEXT_SIZE_MIN), TIP_COLOR, "").apply {
            // Zero width with weight 1 lets the text take all of the row to the right of the tick
            // box and wrap inside it.
            layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            setText(text)
            // Hides the highlight otherwise drawn over a span while it is pressed.
            highlightColor = Color.TRANSPARENT
            // ClickableSpan receives taps only with LinkMovementMethod installed.
            movementMethod = LinkMovementMethod.getInstance()
        })
        return row
    }

    /**
     * Links only the first occurrence of label in sentence, and if label is absent, no link is
     * added and the text stays plain. For example, a label found at index 14 with length 6 gets a
     * span from 14 up to, but not including, 20.
     */
    private fun linkSpan(text: SpannableString, sentence: String, label: String, action: (ActionListener) -> Unit) {
        val start = sentence.indexOf(label)
        if (start < 0) {
            return
        }
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                actionListener?.let(action)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = LINK_COLOR
                ds.isUnderlineText = false
            }
        }, start, start + label.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * The verification rules on the left, skipping the check on the right.
     */
    private fun createBottomLinks(): View {
        return RelativeLayout(context).apply {
            // The row is widened to full width so that the left and right alignment rules can
            // place the two links at opposite edges.
            layoutParams = wrapParams(4).apply { width = ViewGroup.LayoutParams.MATCH_PARENT }
            addView(createLink(MDKTools.getString("real_people_rule")) { it.onShowRule() }.apply {
                layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { addRule(RelativeLayout.ALIGN_PARENT_LEFT) }
            })
            addView(createLink(MDKTools.getString("real_people_skip")) { it.onCancel() }.apply {
                layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { addRule(RelativeLayout.ALIGN_PARENT_RIGHT) }
            })
        }
    }

    /**
     * Links use the tip text size and the link colour, and the 8 dp vertical padding enlarges the
     * tap area without any visible change.
     */
    private fun createLink(label: String, action: (ActionListener) -> Unit): TextView {
        return ViewUtils.createTextView(context, dp2Px(TEXT_SIZE_MIN), LINK_COLOR, label).apply {
            setPadding(0, dp2Px(8), 0, dp2Px(8))
            isClickable = true
            setOnClickListener { actionListener?.let(action) }
        }
    }

    /**
     * Both dimensions wrap their content, and only the top margin, given in dp, changes from row
     * to row.
     */
    private fun wrapParams(topMarginDp: Int) = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    ).apply { topMargin = dp2Px(topMarginDp) }

    /**
     * Rounds to the nearest pixel, so 14 dp at density 2.75 is 38.5, which becomes 39 px.
     */
    private fun dp2Px(value: Int): Int {
        return (value * resources.displayMetrics.density).roundToInt()
    }

    /**
     * Each method answers one tappable element: onVerify the start button, onModify the modify
     * link, onHelp and onBack the header icons, onShowRule and onCancel the bottom links, and the
     * three onShow agreement methods the linked names.
     */
    interface ActionListener {
        /**
         * Start the face check for the name and ID number shown.
         */
        fun onVerify(realName: String, identity: String)

        fun onModify()

        fun onHelp()

        fun onShowRule()

        fun onShowUserAgreement()

        fun onShowFaceAgreement()

        fun onShowMinorPrivacy()

        fun onCancel()

        fun onBack()
    }

    /**
     * Sizes are in dp and go through dp2Px, and the colours are opaque ARGB ints.
     */
    companion object {
        private const val TEXT_SIZE_BIG = 16
        private const val TEXT_SIZE_SMALL = 14
        private const val TEXT_SIZE_MIN = 12
        private const val TIP_COLOR = 0xff666666.toInt()
        private const val LINK_COLOR = 0xff00c3ff.toInt()
    }
}
