/*
 * Builds the real-name entry form: a notice text, a name field, an ID-number field and a submit
 * button, stacked over a translucent backdrop. getContentView creates every view, so the fields
 * exist only after it has run. User actions go to one ActionListener: submit and the keyboard
 * action call onVerify, the header's close control calls onHelp, and back calls onBack. Colours
 * may be overridden from MDKConfig game resources.
 */
package com.landaRen.sdk.platform.module.shiren.modify

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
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
import kotlin.math.roundToInt

/**
 * The only constructor takes a Context, with no AttributeSet variant, so this view is built in
 * code and cannot be inflated from XML; the annotation silences that lint check.
 */
@SuppressLint("ViewConstructor")
class ModifyRealPeopleLayout(context: Context) : SimpleLayout(
    context, MDKTools.getString("title_realname"), 32,
    true, 0xFF333333.toInt(),
    "sdk/image/common/question.png", 28, 28, true
) {
    private val ID_FINISH = 1

    private lateinit var mIlAccount: InputLayout
    private lateinit var mIlNumber: InputLayout

    /**
     * Null until setActionListener is called; every callback below checks it and does nothing
     * while it is null.
     */
    private var mListener: ActionListener? = null

    fun setActionListener(listener: ActionListener?) {
        this.mListener = listener
    }

    /**
     * Returns the field text as typed, without trimming; calling it before getContentView has run
     * throws, because the lateinit field is not yet assigned.
     */
    fun realName(): String = mIlAccount.text

    fun identityCode(): String = mIlNumber.text


    override fun getContentView(): View {
        setBackgroundColor(Color.parseColor("#66000000"))

        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        lp.rightMargin = getPx(40)
        lp.leftMargin = getPx(40)
        lp.bottomMargin = getPx(40)
        container.layoutParams = lp

        val tvTip = TextView(context)
        tvTip.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tvTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_20).toFloat())
        tvTip.setText(MDKTools.getString("realname_notice"))
        tvTip.setTextColor(0xff666666.toInt())
        tvTip.setLineSpacing(1f, 1.1f)
        container.addView(tvTip)

        val gameRes: Map<String, String> = MDKConfig.getInstance().getCurrentGameResource("all")

        // The default grey is overridden only when the shared resource map has a noticeColor
        // entry; the string is turned into a colour int through StringUtils.str2Hex.
        if (gameRes.containsKey("noticeColor"))
            tvTip.setTextColor(StringUtils.str2Hex(gameRes["noticeColor"]).toInt())

        mIlAccount = InputLayout(
            context, 3, MDKTools.getString("realname_account"),
            MDKTools.getString("realname_account_notice").replace("\\u3000", "   ")
        )
        (mIlAccount.layoutParams as LinearLayout.LayoutParams).topMargin = getPx(30)
        mIlAccount.setMaxLength(30)
        setInputGameRes(mIlAccount)
        container.addView(mIlAccount)

        mIlNumber = InputLayout(
            context,
            3,
            MDKTools.getString("realname_number"),
            MDKTools.getString("realname_number_notice")
        )
        (mIlNumber.layoutParams as LinearLayout.LayoutParams).topMargin = getPx(20)

        // The ID number is entered with the password text variation and capped at 18 characters,
        // the longer of the two lengths the auto-submit check accepts.
        mIlNumber.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
        mIlNumber.setMaxLength(18)

        // Submit automatically once a complete 15- or 18-digit ID number has been entered
        mIlNumber.setFinishInputListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                // Only a 15- or 18-character entry triggers onVerify; any other length is ignored
                // here, and the characters themselves are not checked.
                if (mListener != null && (mIlNumber.text.length == 18 || mIlNumber.text.length == 15)) {
                    mListener!!.onVerify(mIlAccount.text, mIlNumber.text)
                }
                // Returning false leaves the editor action unconsumed, so the default handling of
                // the key still runs after the check.
                return false
            }
        })
        setInputGameRes(mIlNumber)
        container.addView(mIlNumber)

        var finishBtn = MainStyleButton(context)
        var params = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 78f)
        )
        params.topMargin = ScreenUtils.getDesignPx(context, 25f)
        finishBtn.layoutParams = params
        finishBtn.setText(MDKTools.getString("realname_button_finish"))
        container.addView(finishBtn)

        finishBtn.id = ID_FINISH
        // Unlike the keyboard path, the button forwards both fields whatever their length,
        // including empty strings, leaving validation to the listener.
        finishBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mListener != null) {
                    mListener!!.onVerify(mIlAccount.text, mIlNumber.text)
                }
            }
        })


        setCloseOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mListener != null) {
                    mListener!!.onHelp()
                }
            }
        })

        setBackOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mListener != null) {
                    mListener?.onBack()
                }
            }
        })

        return container
    }

    private fun dp2Px(dps: Int): Int {
        val scale: Float = resources.displayMetrics.density
        return (dps * scale).roundToInt()
    }

    /**
     * The resource map is looked up by this class's fully qualified name, so renaming or moving
     * the class drops these overrides. Empty or missing entries keep InputLayout's own colours.
     */
    private fun setInputGameRes(inputLayout: InputLayout) {
        val gameResource: Map<String, String>? =
            MDKConfig.getInstance().gameResource[this::class.java.name] as Map<String, String>?
        if (gameResource != null) {
            val inputHintColor: String? = gameResource["inputHintColor"]
            if (!TextUtils.isEmpty(inputHintColor)) {
                inputLayout.setHintColor(StringUtils.str2Hex(inputHintColor).toInt())
            }
            val inputTextColor: String? = gameResource["inputTextColor"]
            if (!TextUtils.isEmpty(inputTextColor)) {
                inputLayout.setTextColor(StringUtils.str2Hex(inputTextColor).toInt())
            }
        }
    }

    interface ActionListener {
        fun onVerify(name: String?, number: String?)

        fun onHelp()

        fun onBack()
    }
}
