/*
 * Builds a centered TapTap binding card with a tips line, a main bind button and a register text
 * link, and forwards the two clicks to an OnClickListener. getContentView loads the per-class
 * resource map first and then calls the three create helpers. Each helper reads optional color
 * keys from that map to override its defaults. When a font path is configured, the font is applied
 * afterwards.
 */
package com.landaRen.sdk.platform.module.bind.view

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools

/**
 * Passes WRAP_CONTENT as the height argument to SimpleLayout.
 */
class BindTaptapLayout(context: Context) :
	SimpleLayout(
		context, false, false, false, ViewGroup.LayoutParams.WRAP_CONTENT
	) {
	/**
	 * Set through setOnBindClickListener. Both click handlers check it for null, so clicks before
	 * it is set, or after it is cleared with null, do nothing.
	 */
	private var listener: OnClickListener? = null

	/**
	 * Assigned at the start of getContentView. The create helpers must run after that assignment,
	 * or their color overrides are skipped.
	 */
	private var resource: Map<String, String>? = null

	override fun getContentView(): View {

		this.resource = MDKConfig.getInstance().getCurrentGameResource(
			javaClass.name
		)
		val linearLayout = LinearLayout(context)
		linearLayout.orientation = LinearLayout.VERTICAL
		linearLayout.setPadding(getPx(40), getPx(63), getPx(37), getPx(22))
		// The card is 620 design px wide with wrapped height.
		val layoutParams = RelativeLayout.LayoutParams(getPx(620), ViewGroup.LayoutParams.WRAP_CONTENT)
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
		// The background asset is scaled to the screen layout size. If it cannot be loaded, the
		// card gets no background.
		val loadFromAsset = DrawableUtils.getDrawable(
			context,
			Icon.getIconPath("bg.png"),
			ScreenUtils.getLayoutWidth(context),
			ScreenUtils.getLayoutHeight(context)
		)
		if (loadFromAsset != null) {
			linearLayout.setBackground(loadFromAsset)
		}
		linearLayout.layoutParams = layoutParams
		linearLayout.addView(createTipsTextView())
		linearLayout.addView(createBindButton())
		linearLayout.addView(createRegisterTextButton())
		// Applies the configured font to this layout through Tools.applyFont. Any exception is
		// printed and ignored, so the content view is still returned.
		if (!TextUtils.isEmpty(MDKConfig.getInstance().getFontsPath())) {
			try {
				Tools.applyFont(this, MDKConfig.getInstance().getFontsPath(), Tools.createTypeface(
					context,
					MDKConfig.getInstance().getFontsPath()
				)
				)
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		return linearLayout
	}

	private fun createTipsTextView(): TextView {
		val textView = TextView(context)
		textView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24).toFloat())
		// This is the default tips color unless tipsTextColor is configured.
		textView.setTextColor(-0xcccccd)
		if (resource != null) {
			if (!TextUtils.isEmpty(resource!!["tipsTextColor"])) {
				textView.setTextColor(StringUtils.str2Hex(resource!!["tipsTextColor"]).toInt())
			}
		}
		textView.text = MDKTools.getString("taptap_bind_tips")
		textView.includeFontPadding = false
		return textView
	}

	private fun createBindButton(): MainStyleButton {
		val mainStyleButton = MainStyleButton(context)
		// -1 is MATCH_PARENT, so the button spans the card's inner width. Its height and top
		// margin are given in design px.
		val layoutParams = LinearLayout.LayoutParams(-1, ScreenUtils.getDesignPx(context, 78.0f))
		layoutParams.topMargin = ScreenUtils.getDesignPx(context, 44.0f)
		mainStyleButton.layoutParams = layoutParams
		mainStyleButton.text = MDKTools.getString("taptap_bind")
		mainStyleButton.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View?) {
				if (listener != null) {
					listener!!.onBind()
				}
			}
		})
		if (resource != null) {
			if (!TextUtils.isEmpty(resource!!["bindTextColor"])) {
				mainStyleButton.setTextColor(StringUtils.str2Hex(resource!!["bindTextColor"]).toInt())
			}
		}
		return mainStyleButton
	}

	private fun createRegisterTextButton(): TextView {
		val textView = TextView(context)
		val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		// The padding widens the clickable area around the short link text.
		val px = getPx(15)
		textView.setPadding(px, px, px, px)
		layoutParams.topMargin = getPx(24)
		layoutParams.gravity = Gravity.CENTER
		textView.layoutParams = layoutParams
		textView.gravity = Gravity.CENTER
		textView.text = MDKTools.getString("registe_by_taptap")
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24).toFloat())
		textView.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View?) {
				if (listener != null) {
					listener!!.onRegister()
				}
			}
		})
		// This is the default link color unless registerColor is configured.
		var color = -0xff4d01
		if (resource != null && !TextUtils.isEmpty(resource!!["registerColor"])) {
			color = StringUtils.str2Hex(resource!!["registerColor"]).toInt()
		}
		textView.setTextColor(color)
		return textView
	}

	/**
	 * Passing null detaches both callbacks.
	 */
	fun setOnBindClickListener(onClickListener: OnClickListener?) {
		this.listener = onClickListener
	}

	interface OnClickListener {
		fun onRegister()
		fun onBind()
	}
}
