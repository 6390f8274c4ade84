/*
 * Builds the account verification screen: a notice, a message naming the phone number, a captcha
 * input with a get-code control, an enter-game button and a bottom row of links. The constructor
 * forwards isLeftBtn, type and phone to SimpleLayout, and getContentView reads them back from exts
 * by position to build the content. The layout verifies nothing itself: the host assigns the three
 * listeners and calls startTime to begin the code countdown. Colors come from the current game
 * resource map keyed by this class's name, with fixed fallbacks when a key is missing or empty.
 */
package com.landaRen.sdk.platform.module.other.view

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.InputLayout
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.module.other.AccountVerifyActivity
import com.landaRen.sdk.platform.module.web.WebActivity
import com.landaRen.sdk.platform.module.web.WebManager
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.view.TimeClickListener
import com.landaRen.support.view.ViewUtils

class AccountVerifyLayout(context: Context, private val type: Int, private val phone: String, private val isLeftBtn: Boolean) :
        SimpleLayout(context, false, true,
                ScreenUtils.getDesignPx(context, 490f),
                ScreenUtils.getDesignPx(context, 89f), isLeftBtn, type, phone) {
    /**
     * Stays null until getContentView runs, so startTime and the callbacks reach it only through
     * safe calls and do nothing before then.
     */
    var captchaInput: InputLayout? = null
    var switchListener: () -> Unit = {}
    var getCodeListener: () -> Unit = {}
    /**
     * All three default to no-ops. The click lambdas read these properties when they are invoked,
     * so a listener assigned after the views are built still takes effect.
     */
    var enterGameListener: (String?) -> Unit = {}

    // exts arrive in the order handed to SimpleLayout: isLeftBtn, type, phone
    override fun getContentView(vararg exts: Any?): View {
        // The casts rely on the constructor's argument order, so index 0 must be the Boolean, 1
        // the Int and 2 the String. Reordering the arguments makes these casts throw
        // ClassCastException.
        val vType = exts[1] as Int
        val vPhone = exts[2] as String
        val vIsLeftBtn = exts[0] as Boolean
        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        val contentPara = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        contentPara.leftMargin = getPx(40)
        contentPara.rightMargin = getPx(40)
        content.layoutParams = contentPara
        val colorMap = MDKConfig.getInstance().getCurrentGameResource(this.javaClass.name)
        // The resource key wins when present; otherwise the fixed fallback color is used.
        val textcolor = if (colorMap.containsKey("noticeColor")) StringUtils.str2Hex(colorMap["noticeColor"]).toInt() else -0x99999a
        // Text.SIZE_20 / 2 is integer division, so an odd size rounds down.
        val noticeView = ViewUtils.createTextViewSP(context, Text.SIZE_20 / 2, textcolor, MDKTools.getString("login_verify_notice"))
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        noticeView.layoutParams = params
        content.addView(noticeView)

        var subMessage: String
        // Only TYPE_BIND selects the bind-phone wording. Any other type value falls to the
        // safety-phone wording, and the phone is substituted into that format string.
        if (vType == AccountVerifyActivity.TYPE_BIND) {
            subMessage = String.format(MDKTools.getString("login_verify_by_bind_phone"), vPhone)
        } else {
            subMessage = String.format(MDKTools.getString("login_verify_by_safety_phone"), vPhone)
        }

        // This reads the same noticeColor key as the notice, so when it is set both texts share
        // one color. Only the fallbacks differ.
        val textcolor2 = if (colorMap.containsKey("noticeColor")) StringUtils.str2Hex(colorMap["noticeColor"]).toInt() else -0x666667
        val subMessageView = ViewUtils.createTextViewSP(context, Text.SIZE_20 / 2, textcolor2, subMessage)
        val params2 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params2.setMargins(0, getPx(20), 0, 0)
        subMessageView.layoutParams = params2
        content.addView(subMessageView)

        captchaInput = InputLayout(context, 2, MDKTools.getString("input_code_number"))

        val resource = MDKConfig.getInstance().getCurrentGameResource(this.javaClass.name)
        // The default code color is applied first so that codeShowColor below can replace it.
        captchaInput?.tvCode?.setTextColor(-0xff3c01)
        if (!TextUtils.isEmpty(resource["inputTextColor"])) {
            captchaInput?.setTextColor(StringUtils.str2Hex(resource["inputTextColor"]).toInt())
        }
        if (!TextUtils.isEmpty(resource["codeShowColor"])) {
            captchaInput?.tvCode?.setTextColor(StringUtils.str2Hex(resource["codeShowColor"]).toInt())
        }

        // The keyboard action submits the same text as the enter-game button. Returning false
        // leaves the event unconsumed, so the editor's default handling still runs.
        captchaInput?.setFinishInputListener(TextView.OnEditorActionListener { _, _, _ ->
            enterGameListener(captchaInput?.getText())
            false
        })

        captchaInput?.tvCode?.setOnClickListener(object : TimeClickListener() {
            override fun onSingleClick(v: View?) {
                // This only asks the host for a code. The countdown starts only when the host
                // calls startTime.
                getCodeListener()
            }
        })

        val captchaPara = LinearLayout.LayoutParams(getPx(540), getPx(78))
        captchaInput?.layoutParams = captchaPara
        // Margins are set on the same params object after it is assigned, so they still apply when
        // the view is laid out.
        captchaPara.setMargins(0, getPx(32), 0, 0)
        content.addView(captchaInput)

        val loginBtn = MainStyleButton(context)
        loginBtn.setText(MDKTools.getString("enter_game"))
        val loginParams = LinearLayout.LayoutParams(getPx(540), getPx(78))
        loginBtn.layoutParams = loginParams
        loginParams.setMargins(0, getPx(40), 0, 0)
        loginBtn.setOnClickListener {
            enterGameListener(captchaInput?.getText())
        }
        content.addView(loginBtn)
        content.addView(createBottom(vIsLeftBtn, vType))
        return content
    }

    fun startTime() {
        val resource = MDKConfig.getInstance().getCurrentGameResource(this.javaClass.name)
        // An empty or missing color key becomes 0 before it is passed to startTiming.
        val showColor: Int = if (TextUtils.isEmpty(resource["codeShowColor"]))
            0 else StringUtils.str2Hex(resource["codeShowColor"]).toInt()
        val timeColor: Int = if (TextUtils.isEmpty(resource["codeTimeColor"]))
            0 else StringUtils.str2Hex(resource["codeTimeColor"]).toInt()
        captchaInput?.startTiming(timeColor, showColor)
    }

    /**
     * The left link appears only when isLeftBtn is true. Its label names the other method, so
     * TYPE_BIND offers safety-phone verification and every other type offers bind-phone
     * verification.
     */
    private fun createBottom(isLeftBtn: Boolean, type: Int): View {
        val relativeLayout = RelativeLayout(context)
        val bottomParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        relativeLayout.layoutParams = bottomParams
        bottomParams.setMargins(0, getPx(15), 0, 0)
        relativeLayout.setPadding(0, getPx(20), 0, getPx(20))

        var leftTv: TextView? = null
        if (isLeftBtn) {
            val leftStr = if (type == AccountVerifyActivity.TYPE_BIND) MDKTools.getString("login_verify_by_safety") else MDKTools.getString("login_verify_by_bind")
            leftTv = ViewUtils.createTextView(context, getPx(Text.SIZE_22), -0xff3c01, leftStr)
            leftTv?.setOnClickListener { switchListener.invoke() }
            relativeLayout.addView(leftTv)
        }

        val rightTv: TextView = ViewUtils.createTextView(context, getPx(Text.SIZE_22), -0xff3c01, MDKTools.getString("meet_problem"))
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // With no left link, the problem link is centered. Otherwise it is pinned to the right
        // edge opposite the left link.
        if (isLeftBtn) {
            rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        } else {
            rightParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        rightTv.setOnClickListener {
            // Opens the verification-problem web page as an account-type page titled with the same
            // text as the link.
            WebManager.getInstance().load(MdkDomain.webVerifyProblem, "", null, WebActivity.TYPE_ACCOUNT, MDKTools.getString("meet_problem"), false)
        }
        rightTv.layoutParams = rightParams
        relativeLayout.addView(rightTv)

        val colorMap = MDKConfig.getInstance().getCurrentGameResource(this.javaClass.name)
        // bottomColor recolors both links. leftTv uses a safe call because it is null when
        // isLeftBtn is false.
        if (!TextUtils.isEmpty(colorMap["bottomColor"])) {
            leftTv?.setTextColor(StringUtils.str2Hex(colorMap["bottomColor"]).toInt())
            rightTv.setTextColor(StringUtils.str2Hex(colorMap["bottomColor"]).toInt())
        }
        return relativeLayout
    }
}
