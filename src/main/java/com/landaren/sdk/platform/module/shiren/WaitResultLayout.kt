/*
 * Builds the waiting dialog's view: a transparent frame holding a 310 dp wide vertical card with a
 * nine-patch background. The card stacks, top to bottom, a title, a spinning loading icon, a tip
 * and a grey countdown line. The title and tip share a color taken from the current game theme.
 * Only the countdown line changes after construction, through refreshTime, which the owning screen
 * calls once per second. Every size is given in dp and converted with dp2Px.
 */
package com.landaRen.sdk.platform.module.shiren

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.view.ViewUtils
import kotlin.math.roundToInt

class WaitResultLayout(context: Context) :
    FrameLayout(context) {

    fun refreshTime(time: Int) {
        // With time 12 the line reads the wait string followed by " (12)". The ?. skips the update
        // while tvTime is null.
        tvTime?.text = "${MDKTools.getString("real_people_wait_search_result")} ($time)"
    }

    private fun createTitle(color: Int): View {
        val title =
            ViewUtils.createTextView(context, dp2Px(TEXT_SIZE_BIG), color, MDKTools.getString("real_people_title"))
        val titleLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        titleLp.topMargin = dp2Px(14)
        titleLp.gravity = Gravity.CENTER_HORIZONTAL
        title.layoutParams = titleLp

        return title
    }

    private fun createLoadingImage(): View {
        val loading = ImageView(context)
        val icon = Icon.getIconPath("sdk/image/mdk/normal/shiren_loading.png")
        loading.setImageDrawable(DrawableUtils.getDrawable(context, icon, dp2Px(44), dp2Px(44)))
        // The pivot sits at half the view's width and height, so the icon spins in place. Each
        // full turn takes 500 ms at constant speed and repeats without end.
        loading.startAnimation(RotateAnimation(
            0F,
            360F,
            Animation.RELATIVE_TO_SELF,
            0.5F,
            Animation.RELATIVE_TO_SELF,
            0.5F
        ).apply {
            duration = 500
            fillAfter = true
            interpolator = LinearInterpolator()
            repeatMode = Animation.RESTART
            repeatCount = Animation.INFINITE
        })
        loading.scaleType = ImageView.ScaleType.CENTER
        val lp = LinearLayout.LayoutParams(dp2Px(44), dp2Px(44))
        lp.gravity = Gravity.CENTER_HORIZONTAL
        lp.topMargin = dp2Px(32)
        loading.layoutParams = lp
        return loading
    }

    private fun createLoadingTip(color: Int): View {
        val tip = ViewUtils.createTextView(context, dp2Px(TEXT_SIZE_SMALL), color, MDKTools.getString("real_people_search_result"))
        val tipLp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tipLp.topMargin = dp2Px(14)
        tipLp.gravity = Gravity.CENTER_HORIZONTAL
        tip.layoutParams = tipLp
        return tip
    }

    /**
     * Kotlin runs property initializers and init blocks in source order, so this = null runs
     * before init assigns the view. If the declaration moved below init, it would reset tvTime to
     * null, and refreshTime would do nothing.
     */
    private var tvTime: TextView? = null
    private fun createTimeInfo(): View? {
        // Until the first refreshTime, the line shows the wait string with no number.
        tvTime = ViewUtils.createTextView(context, dp2Px(TEXT_SIZE_MIN), 0xff999999.toInt(), MDKTools.getString("real_people_wait_search_result"))
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.topMargin = dp2Px(66)
        lp.bottomMargin = dp2Px(33)
        lp.gravity = Gravity.CENTER_HORIZONTAL
        tvTime?.layoutParams = lp
        return tvTime
    }

    init {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setBackgroundColor(Color.TRANSPARENT)
        val background = LinearLayout(context)
        val bgLp = LayoutParams(dp2Px(310), ViewGroup.LayoutParams.WRAP_CONTENT)
        bgLp.gravity = Gravity.CENTER
        background.layoutParams = bgLp
        background.orientation = LinearLayout.VERTICAL
        val bgPath = Icon.getIconPath("sdk/image/mdk/normal/bg.9.png")
        background.setBackgroundDrawable(DrawableUtils.getNineDrawable(context, bgPath))
        addView(background)
        val theme = MDKConfig.getInstance().getCurrentGameResource("all")
        val titleTextColor = theme["titleTextColor"]
        // An empty or missing titleTextColor falls back to 0xff333333. Otherwise
        // StringUtils.str2Hex converts the theme string, and the tip reuses the same color.
        val titleColor =
            if (!TextUtils.isEmpty(titleTextColor)) StringUtils.str2Hex(titleTextColor).toInt()
            else 0xff333333.toInt()
        background.addView(createTitle(titleColor))
        background.addView(createLoadingImage())
        background.addView(createLoadingTip(titleColor))
        background.addView(createTimeInfo())
    }

    companion object {
        private const val TEXT_SIZE_BIG = 16
        private const val TEXT_SIZE_SMALL = 14
        private const val TEXT_SIZE_MIN = 12
    }

    private fun dp2Px(value: Int): Int {
        // Multiplies dp by the screen density and rounds to the nearest pixel. At density 2.75, 44
        // dp gives 121 px.
        val scale = resources.displayMetrics.density
        return (value * scale).roundToInt()
    }
}
