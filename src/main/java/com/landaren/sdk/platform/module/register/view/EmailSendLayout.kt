/*
 * Builds a vertical form panel inside SimpleLayout holding a notice label, an InputLayout with a
 * clickable send-code text, and a main button. getContentView creates these views and stores them
 * in the nullable fields, so the safe calls in the other methods do nothing until it has run. User
 * input is forwarded to the Action field: tapping the code text calls sendCode, and the editor
 * action calls inputFinish with the current text. Colors come from the MDKConfig resource map for
 * this class when a key is present, otherwise from fixed defaults.
 */
package com.landaRen.sdk.platform.module.register.view

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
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
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.TimeClickListener
import com.landaRen.support.view.TimeEditorActionListener

class EmailSendLayout @JvmOverloads constructor(context: Context, smallHeight: Boolean = true) :
    SimpleLayout(
        context,
        false,
        true,
        if (smallHeight) ScreenUtils.getSmallHeight(context) else ScreenUtils.getLayoutHeight(
            context
        )
    ) {
    var codeInput: InputLayout? = null
    var tvNotice: TextView? = null
    var btMainStyle: MainStyleButton? = null
    /**
     * Receiver for send-code taps and finished input; while it is null those events are dropped.
     */
    var action: Action? = null

    fun setMainStyleListener(listener: View.OnClickListener) {
        btMainStyle?.setOnClickListener(listener)
    }

    /**
     * Focuses the code input and starts its countdown; a color whose key is absent from the
     * resource map is passed as 0.
     */
    fun startTiming() {
        codeInput?.requestFocus()
        var codeShowColor = 0
        var codeTimeColor = 0
        val currentGameResource: Map<String, String> = MDKConfig.getInstance().getCurrentGameResource(
            javaClass.name
        )
        if (currentGameResource.containsKey("codeShowColor")) {
            codeShowColor = StringUtils.str2Hex(currentGameResource["codeShowColor"]).toInt()
        }
        if (currentGameResource.containsKey("codeTimeColor")) {
            codeTimeColor = StringUtils.str2Hex(currentGameResource["codeTimeColor"]).toInt()
        }
        codeInput?.startTiming(codeTimeColor, codeShowColor)
        // The cast means this layout must have been built with an Activity context, otherwise it
        // throws ClassCastException.
        Tools.hideKeyboard(context as Activity)
    }

    override fun getContentView(vararg exts: Any): View {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
        )
        params.leftMargin = getPx(40)
        params.rightMargin = getPx(40)
        params.topMargin = getPx(10)
        layout.layoutParams = params
        tvNotice = TextView(context)
        val param = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        tvNotice!!.layoutParams = param
        // Default notice color, replaced below when noticeColor is a non-empty resource value.
        tvNotice!!.setTextColor(-0x99999a)
        tvNotice!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())
        layout.addView(tvNotice)
        val currentGameResource: Map<String, String> = MDKConfig.getInstance().getCurrentGameResource(
            javaClass.name
        )
        if (!TextUtils.isEmpty(currentGameResource["noticeColor"])) {
            tvNotice?.setTextColor(
                StringUtils.str2Hex(
                    currentGameResource["noticeColor"]
                ).toInt()
            )
        }
        val hint = MDKTools.getString("captcha_mail_empty")
        codeInput = InputLayout(
            context, 2, hint
        )

        codeInput?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        codeInput?.setFinishInputListener(object : TimeEditorActionListener() {
            override fun onSingleEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                action?.inputFinish(
                    codeInput?.text
                )
                return false
            }
        })
        // The cast relies on InputLayout already carrying LinearLayout.LayoutParams; the margin is
        // changed on that same object before addView.
        val emailParams = codeInput?.layoutParams as LinearLayout.LayoutParams
        emailParams.topMargin = getPx(32)
        // Default code text color; codeShowColor, the same key startTiming reads, overrides it
        // when non-empty.
        codeInput?.tvCode?.setTextColor(-0xff3c01)
        if (!TextUtils.isEmpty(currentGameResource["codeShowColor"])) {
            codeInput?.tvCode?.setTextColor(
                StringUtils.str2Hex(
                    currentGameResource["codeShowColor"]
                ).toInt()
            )
        }
        codeInput?.tvCode?.isClickable = true
        // TimeClickListener wraps the tap so a click reaches action?.sendCode through
        // onSingleClick.
        codeInput?.setCodeClickListener(
            object : TimeClickListener() {
                override fun onSingleClick(v: View) {
                    action?.sendCode()
                }
            }
        )
        layout.addView(codeInput)
        btMainStyle = MainStyleButton(context)
        val mainStyleParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            ScreenUtils.getDesignPx(context, 78f)
        )
        mainStyleParams.topMargin = getPx(40)
        btMainStyle?.layoutParams = mainStyleParams
        layout.addView(btMainStyle)
        btMainStyle?.text =
            MDKTools.getString("register_login")
        return layout
    }

    /**
     * changeHeight 为 true 时，提示文字超过一行则调高背景高度
     */
    fun setNoticeText(text: String, changeHeight: Boolean = false) {
        // Empty text is ignored, so the previous notice stays visible.
        if (TextUtils.isEmpty(text)) {
            return
        }
        tvNotice?.text = text
        if (changeHeight) {
            // Posting defers the check until the new text has been laid out, so lineCount is
            // current; with a layout height of 1000 px the background becomes 900 px.
            tvNotice?.post {
                if (tvNotice!!.lineCount >= 2) {
                    setBgHeight(ScreenUtils.getLayoutHeight(context) * 9 / 10)
                }
            }
        }
        // Registered on every call regardless of changeHeight; the listener removes itself before
        // rewriting the text, so the relayout caused by autoSplitText does not run it again.
        tvNotice?.viewTreeObserver?.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    tvNotice?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    tvNotice?.text = StringUtils.autoSplitText(
                        tvNotice
                    )
                }
            }
        )
    }

    /**
     * Callbacks implemented by the owner of this layout to react to code requests and completed
     * input.
     */
    interface Action {
        fun sendCode()
        fun inputFinish(text: String?)
    }
}
