/*
 * A clickable pay button that switches between an idle state showing the go_pay text and a busy
 * state showing a spinning icon with the pay_turn text. Construction builds a nine-patch selector
 * background with normal and pressed images, then a centred horizontal row holding a hidden
 * loading image and a text view. showLoading reveals the icon, starts its rotation and blocks
 * clicks; showPay reverses all of that. Text colour and an optional custom font are read from the
 * shared MDKConfig singleton once, during construction.
 */
package com.landaRen.sdk.platform.module.pay.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.ViewUtils

class PayLoadingBtn(context: Context) : RelativeLayout(context) {
    lateinit var ivLoading: ImageView
    lateinit var loadingAnimation: RotateAnimation
    lateinit var tvNotice: TextView

    init {
        // Both pivots are 0.5 relative to the view itself, so the icon turns about its own centre.
        loadingAnimation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        loadingAnimation.apply {
            duration = 500
            fillAfter = true
            interpolator = LinearInterpolator()
            repeatMode = Animation.RESTART
            // Repeats forever at 500 ms per turn; only clearAnimation() in showPay() stops it.
            repeatCount = Animation.INFINITE
        }

        isClickable = true
        background = DrawableUtils.newSelector(
            DrawableUtils.getNineDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/btn.9.png")),
            DrawableUtils.getNineDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/btn_pressed.9.png"))
        )
        val contentLayout = LinearLayout(context).apply {
            // The row is only as wide as icon plus text and stays centred.
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(CENTER_IN_PARENT)
            }
        }

        ivLoading = ViewUtils.createImageView(
            context,
            Icon.getIconPath("sdk/image/mdk/normal/auto_login_loading.png"),
            getPx(36),
            getPx(36)
        ).apply {
            // These new LinearLayout params replace whatever params createImageView set. The
            // margin cast two lines below works because LinearLayout.LayoutParams extends
            // MarginLayoutParams.
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_VERTICAL
            }

            // The icon is GONE rather than INVISIBLE, so neither its width nor its 21 px margin
            // takes up space. The text then sits centred on its own until showLoading runs.
            visibility = View.GONE
            (layoutParams as MarginLayoutParams).rightMargin = getPx(21)
        }

        contentLayout.addView(ivLoading)

        // Text color comes from the game resources, white by default
        val color = MDKConfig.getInstance().getCurrentGameResource(javaClass.name).let {
            if (it.containsKey("bottomColor")) {
                StringUtils.str2Hex(it["bottomColor"]).toInt()
            } else {
                Color.WHITE
            }
        }

        tvNotice = ViewUtils.createTextViewSP(
            context,
            Text.SIZE_26 / 2,
            color,
            MDKTools.getString("go_pay")
        ).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
        }

        contentLayout.addView(tvNotice)

        addView(contentLayout)

        val config = MDKConfig.getInstance()
        // A font is applied only when a fonts path is configured. Any exception while creating or
        // applying the typeface is logged at debug level and swallowed, so construction still
        // completes.
        if (!TextUtils.isEmpty(config.fontsPath)) {
            try {
                Tools.applyFont(
                    this,
                    config.fontsPath,
                    Tools.createTypeface(
                        context,
                        config.fontsPath
                    )
                )
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }
    }

    fun showLoading() {
        ivLoading.visibility = View.VISIBLE
        tvNotice.text = MDKTools.getString("pay_turn")
        // While this is false, taps on the button don't count as clicks. showPay sets it back to
        // true.
        isClickable = false
        ivLoading.startAnimation(loadingAnimation)
    }

    fun showPay() {
        ivLoading.visibility = View.GONE
        ivLoading.clearAnimation()
        isClickable = true
        tvNotice.text = MDKTools.getString("go_pay")
    }

    /**
     * Converts a design-pixel size into device pixels through ScreenUtils. It is used here for the
     * 36 px icon size and the 21 px right margin.
     */
    private fun getPx(designPx: Int): Int {
        return ScreenUtils.getDesignPx(context, designPx)
    }
}
