/*
 * Builds a phone-binding form inside a SimpleLayout and forwards user actions to an
 * ActionListener. The form has a notice line, a phone input, a verification-code input with a code
 * button, and a submit button. Constructor arguments reach getContentView as exts: index 0 is the
 * notice and index 2 is the button text. The phone text decides whether the code button is
 * clickable, except while the code field reports a running countdown, which startTiming starts.
 * Colors come from the per-class game resource map, and built-in defaults apply when a key is
 * empty.
 */
package com.landaRen.sdk.platform.module.bind.view

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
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
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.TimeClickListener
import com.landaRen.support.view.TimeEditorActionListener

class BindPhoneLayout :
	SimpleLayout {
	/**
	 * Both input fields stay null until getContentView runs, so setPhoneAndCode and startTiming do
	 * nothing before then because they use safe calls.
	 */
	private var mLlphone: InputLayout? = null
	private var mLlCode: InputLayout? = null
	/**
	 * Receives code requests and submissions; every call site uses a safe call, so events are
	 * dropped while it is unset.
	 */
	private var mListener: ActionListener? = null

	constructor(
		context: Context,
		notice: String = "",
		back: Boolean = false,
		bottom: Boolean = true,
		buttonText: String = ""
	) : super(
		context, false, back, ViewGroup.LayoutParams.WRAP_CONTENT, *arrayOf<Any>(notice, bottom, buttonText)
	)

	/**
	 * exts is the array packed by the constructor, and only exts[0] and exts[2] are read here. The
	 * map holds optional color strings, each converted with StringUtils.str2Hex.
	 */
	override fun getContentView(vararg exts: Any?): View {
		val map: Map<String, String> = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
		val linearLayout = LinearLayout(context)
		linearLayout.orientation = LinearLayout.VERTICAL
		val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		layoutParams.leftMargin = getPx(40)
		layoutParams.rightMargin = getPx(40)
		layoutParams.topMargin = getPx(10)
		layoutParams.bottomMargin = getPx(40)
		linearLayout.layoutParams = layoutParams
		val textView = TextView(context)
		var color = -0x99999a
		if (!TextUtils.isEmpty(map["noticeColor"])) {
			color = StringUtils.str2Hex(map["noticeColor"]).toInt()
		}
		textView.setTextColor(color)
		textView.setTextSize(
			TypedValue.COMPLEX_UNIT_PX,
			getPx(Text.SIZE_22).toFloat()
		)
		// An empty notice argument falls back to BindManager's notice, and either string is then
		// passed through MDKTools.getString.
		textView.text = MDKTools.getString(
			if (TextUtils.isEmpty(exts[0].toString())) {
				BindManager.instance.notice
			} else {
				exts[0].toString()
			}
		)
		linearLayout.addView(textView)
		mLlphone = InputLayout(
			context,
			1,
			MDKTools.getString("input_phone_number_bind"),
			6
		)
		mLlphone?.setFinishInputListener(object : TimeEditorActionListener() {
			override fun onSingleEditorAction(
				textView: TextView?,
				actionId: Int,
				keyEvent: KeyEvent?
			): Boolean {
				// The keyboard action requests a code only when the phone text has exactly 11
				// characters and the code field is not counting down, so a running countdown
				// blocks repeat requests.
				if (textView != null && textView.text != null && textView.text.length == 11 && mListener != null && !mLlCode?.isOnTime!!) {
					mListener?.onCaptcha(mLlphone?.getText())
				}
				return false
			}
		})
		(mLlphone?.getLayoutParams() as LinearLayout.LayoutParams).topMargin = getPx(24)
		mLlphone?.setInputListener(object : TextWatcher {
			override fun beforeTextChanged(
				charSequence: CharSequence,
				start: Int,
				count: Int,
				after: Int
			) {
			}

			override fun onTextChanged(
				charSequence: CharSequence,
				start: Int,
				before: Int,
				count: Int
			) {
				// During a countdown the code button state belongs to the timer, so text edits
				// leave it alone.
				if (mLlCode?.isOnTime!!) {
					return
				}
				// Any length other than 11, including empty, greys out and disables the code
				// button. For example, 10 digits disables it and 11 enables it.
				if (TextUtils.isEmpty(charSequence) || charSequence.length != 11) {
					mLlCode?.tvCode?.setTextColor(-0x666667)
					mLlCode?.tvCode?.setClickable(false)
					return
				}
				mLlCode?.tvCode?.setTextColor(-0xff3f01)
				// A configured codeShowColor replaces the default enabled color.
				if (!TextUtils.isEmpty(map["codeShowColor"])) {
					mLlCode?.tvCode?.setTextColor(StringUtils.str2Hex(map["codeShowColor"]).toInt())
				}
				mLlCode?.tvCode?.setClickable(true)
			}

			override fun afterTextChanged(editable: Editable) {}
		})
		if (!TextUtils.isEmpty(map["inputTextColor"])) {
			mLlphone?.setTextColor(StringUtils.str2Hex(map["inputTextColor"]).toInt())
		}
		linearLayout.addView(mLlphone)
		mLlCode = InputLayout(
			context,
			2,
			MDKTools.getString("input_code_number")
		)
		linearLayout.addView(mLlCode)
		(mLlCode?.getLayoutParams() as LinearLayout.LayoutParams).topMargin =
			ScreenUtils.getDesignPx(
				context,
				20.0f
			)
		// The top margin is changed after addView, so a new layout pass is requested to apply it.
		mLlCode?.requestLayout()
		mLlCode?.setCodeClickListener(object : TimeClickListener() {
			override fun onSingleClick(view: View?) {
				// Sends whatever the phone field holds; the 11-character rule is enforced only
				// through the button's clickability.
				mListener?.onCaptcha(mLlphone?.getText())
			}
		})
		mLlCode?.setFinishInputListener(object : TextView.OnEditorActionListener {
			override fun onEditorAction(
				textView: TextView?,
				actionId: Int,
				keyEvent: KeyEvent?
			): Boolean {
				val code = mLlCode?.getText()
				// Submitting from the keyboard fires only for exactly 6 code characters. Returning
				// false leaves the event unconsumed.
				if (code != null && code.length == 6) {
					mListener?.onEnterGame(mLlphone?.getText(), mLlCode?.getText())
				}
				return false
			}
		})
		mLlCode?.setTimeFinishListener(object :
			InputLayout.OnTimeFinishListener {
			override fun onFinish() {
				// When the countdown ends, the button is re-enabled only if the phone still has 11
				// characters. This handler only enables the button and never disables it.
				if (!TextUtils.isEmpty(mLlphone?.getText()) && mLlphone?.getText()?.length == 11) {
					mLlCode?.tvCode?.setClickable(true)
				}
			}
		})
		if (!TextUtils.isEmpty(map["inputTextColor"])) {
			mLlCode?.setTextColor(StringUtils.str2Hex(map["inputTextColor"]).toInt())
		}
		// Starts disabled because the phone field is empty when it is created.
		mLlCode?.tvCode?.setClickable(false)
		val mainStyleButton = MainStyleButton(context)
		val layoutParams2 = LinearLayout.LayoutParams(-1, ScreenUtils.getDesignPx(context, 78.0f))
		layoutParams2.topMargin = getPx(40)
		mainStyleButton.layoutParams = layoutParams2
		mainStyleButton.id = ID_BIND
		mainStyleButton.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				// Unlike the keyboard actions, the button submits without checking the length of
				// the phone or the code.
				mListener?.onEnterGame(mLlphone?.getText(), mLlCode?.getText())
			}
		})
		// exts[2] must be a String, otherwise the cast throws. Empty text falls back to the
		// localized bind label.
		val buttonText = exts[2] as String
		mainStyleButton.text = if (TextUtils.isEmpty(buttonText)) MDKTools.getString("bind") else buttonText
		linearLayout.addView(mainStyleButton)
		return linearLayout
	}

	fun setListener(listener: ActionListener) {
		mListener = listener
	}

	/**
	 * Focuses the code field and starts its countdown with colors from the resource map, passing 0
	 * for any empty key. Hiding the keyboard casts context to Activity, so the layout must be
	 * built with an Activity context or this throws.
	 */
	fun startTiming() {
		mLlCode?.requestFocus()
		val currentGameResource = MDKConfig.getInstance().getCurrentGameResource(
			javaClass.name
		)
		val codeShowColor = if (TextUtils.isEmpty(currentGameResource["codeShowColor"])) 0 else StringUtils.str2Hex(
			currentGameResource["codeShowColor"]
		).toInt()
		val codeTimeColor = if (TextUtils.isEmpty(currentGameResource["codeTimeColor"])) 0 else StringUtils.str2Hex(
			currentGameResource["codeTimeColor"]
		).toInt()
		mLlCode?.startTiming(codeTimeColor, codeShowColor)
		Tools.hideKeyboard(context as Activity)
	}

	/**
	 * Fills both fields, then focuses the code field.
	 */
	fun setPhoneAndCode(phone: String, code: String?) {
		mLlphone?.setText(phone)
		mLlCode?.setText(code)
		mLlCode?.requestFocus()
	}

	interface ActionListener {
		fun onEnterGame(mobile: String?, captcha: String?)
		fun onCaptcha(mobile: String?)
	}

	companion object {
		const val ID_BIND = 1
		const val ID_BIND_EMAIL = 2
	}
}
