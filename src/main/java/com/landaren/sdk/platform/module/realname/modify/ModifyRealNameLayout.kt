/*
 * Builds the real-name change form in code inside SimpleLayout, whose question icon serves as
 * help. getContentView creates a notice, a name field, an ID number field and a confirm button,
 * and every user action only calls the ActionListener. realName and identityCode read the fields
 * on demand. The colours come from the game's resources: the notice colour from the "all" entry,
 * the input colours from this class's entry.
 */
package com.landaRen.sdk.platform.module.realname.modify

import android.annotation.SuppressLint
import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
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
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils

/**
 * 修改实名信息: the new real name and ID number, a confirm button, help (the question icon) and
 * back. What the user does goes to the listener set by setActionListener.
 */
@SuppressLint("ViewConstructor")
class ModifyRealNameLayout(context: Context) : SimpleLayout(
    context, MDKTools.getString("title_realname"), 0, true, 0xFF333332.toInt(),
    Icon.getIconPath("sdk/image/mdk/normal/question.png"), 28, 28, true
) {
    // Assigned in getContentView, which SimpleLayout's constructor calls before this class's
    // initialisers run; lateinit keeps them from being reset afterwards.
    private lateinit var mIlAccount: InputLayout
    private lateinit var mIlNumber: InputLayout

    /**
     * Null until setActionListener is called; until then the nullable calls below make every
     * action do nothing.
     */
    private var mListener: ActionListener? = null

    fun setActionListener(listener: ActionListener) {
        this.mListener = listener
    }

    /**
     * Read from the field at each call, not cached.
     */
    fun realName(): String = mIlAccount.text

    fun identityCode(): String = mIlNumber.text

    override fun getContentView(): View {
        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        // Fills the parent, with 40-unit side and bottom margins converted through getPx.
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        lp.rightMargin = getPx(40)
        lp.leftMargin = getPx(40)
        lp.bottomMargin = getPx(40)
        container.layoutParams = lp

        val tvNotice = TextView(context)
        tvNotice.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tvNotice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())
        tvNotice.text = MDKTools.getString("realname_notice")
        // The default colour is set first and replaced only when the game gives noticeColor.
        tvNotice.setTextColor(0xFF666666.toInt())
        // Read from the "all" entry, unlike the input colours, which are read from this class's
        // entry.
        val gameRes = MDKConfig.getInstance().getCurrentGameResource("all")
        if (gameRes.containsKey("noticeColor")) {
            tvNotice.setTextColor(StringUtils.str2Hex(gameRes["noticeColor"]).toInt())
        }
        container.addView(tvNotice)

        mIlAccount = InputLayout(
            context, 3, MDKTools.getString("realname_account"),
            MDKTools.getString("realname_account_notice").replace("\\u3000", "   ")
        )
        (mIlAccount.layoutParams as LinearLayout.LayoutParams).topMargin = getPx(20)
        // Caps the name at 30 characters.
        mIlAccount.setMaxLength(30)
        setInputGameRes(mIlAccount)
        container.addView(mIlAccount)

        mIlNumber = InputLayout(
            context, 3, MDKTools.getString("realname_number"),
            MDKTools.getString("realname_number_notice")
        )
        (mIlNumber.layoutParams as LinearLayout.LayoutParams).topMargin = getPx(20)
        mIlNumber.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
        // 18 is the longest length the keyboard check accepts, so the field never holds more.
        mIlNumber.setMaxLength(18)
        // The keyboard action submits once a whole 15- or 18-character ID number is typed.
        mIlNumber.setFinishInputListener { _, _, _ ->
            if (mIlNumber.text.length == 18 || mIlNumber.text.length == 15) {
                // A 16- or 17-character number does nothing on the keyboard action; only the
                // button submits it.
                mListener?.onVerify(mIlAccount.text, mIlNumber.text)
            }
            false
        }
        setInputGameRes(mIlNumber)
        container.addView(mIlNumber)

        val finishBtn = MainStyleButton(context)
        // Height 78 and top gap 40 are design units converted directly with ScreenUtils rather
        // than through getPx.
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 78f))
        params.topMargin = ScreenUtils.getDesignPx(context, 40f)
        finishBtn.layoutParams = params
        finishBtn.text = MDKTools.getString("realname_button_finish")
        // The button submits at any length; the listener checks the values.
        finishBtn.setOnClickListener { mListener?.onVerify(mIlAccount.text, mIlNumber.text) }
        container.addView(finishBtn)

        // The close slot shows the question icon passed to the constructor, so its tap goes to
        // onHelp instead of closing.
        setCloseOnClickListener { mListener?.onHelp() }
        // Back is left to the listener as well; the layout does not navigate by itself.
        setBackOnClickListener { mListener?.onBack() }
        return container
    }

    /**
     * Input colours a game sets for this screen, under this class's name.
     */
    private fun setInputGameRes(inputLayout: InputLayout) {
        // Read on each call under this class's name; a missing or empty colour leaves the
        // InputLayout's own default.
        val gameResource = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        val inputHintColor = gameResource["inputHintColor"]
        if (!TextUtils.isEmpty(inputHintColor)) {
            inputLayout.setHintColor(StringUtils.str2Hex(inputHintColor).toInt())
        }
        val inputTextColor = gameResource["inputTextColor"]
        if (!TextUtils.isEmpty(inputTextColor)) {
            inputLayout.setTextColor(StringUtils.str2Hex(inputTextColor).toInt())
        }
    }

    /**
     * onVerify receives the raw field texts, and checking them is left to the implementer.
     */
    interface ActionListener {
        fun onVerify(name: String, number: String)

        /**
         * The question icon: help on real-name details.
         */
        fun onHelp()

        fun onBack()
    }
}
