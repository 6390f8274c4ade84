/*
 * Builds the reactivate-account screen: a full-screen background image on the parent, then a
 * vertical column holding a centered notice text above one main-style button. getContentView
 * assembles the column and keeps the button in btMainStyle, so setMainStyleListener only takes
 * effect once the content has been built. Every size and margin goes through getDesignPx, which
 * scales a value from a 750-unit design width to the device's shorter real screen side.
 */
package com.landaRen.sdk.platform.module.login.reactive

import android.content.Context
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import kotlin.math.min

class ReactivateAccountLayout(context: Context) : SimpleLayout(
    context,
    false,
    false,
    ViewGroup.LayoutParams.WRAP_CONTENT
) {
    /**
     * Null until getContentView runs; it then holds the button so a click listener can be attached
     * later.
     */
    var btMainStyle: MainStyleButton? = null

    /**
     * 实例化内容View
     * @return View?
     */
    override fun getContentView(): View? {
        // Scaled to the layout width and height; when the image cannot be loaded the parent keeps
        // its existing background.
        val bitmapDrawable = DrawableUtils.getDrawable(
            context,
            Icon.getIconPath("bg.png"),
            ScreenUtils.getLayoutWidth(context),
            ScreenUtils.getLayoutHeight(context)
        )
        if (bitmapDrawable != null) {
            parent.background = bitmapDrawable
        }
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        val linearLayoutLP =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        linearLayoutLP.leftMargin = getDesignPx(40)
        linearLayoutLP.rightMargin = getDesignPx(40)
        linearLayoutLP.topMargin = getDesignPx(10)
        linearLayoutLP.bottomMargin = getDesignPx(40)
        linearLayout.layoutParams = linearLayoutLP

        // The notice is added first so it sits above the button, and the button is stored before
        // being added so callers can reach it afterwards.
        linearLayout.addView(createReactivateTips())
        btMainStyle = createReactivateButton()
        linearLayout.addView(btMainStyle)
        return linearLayout
    }

    private fun createReactivateTips(): TextView {
        val loginNotice = TextView(context)
        val loginNoticeLP =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        loginNotice.layoutParams = loginNoticeLP

        // noticeColor
        val noticeConfig = MDKConfig.getInstance().getCurrentGameResource("all")
        // Uses the noticeColor entry from the shared "all" game resource when it is non-empty,
        // converted through StringUtils.str2Hex; otherwise a fixed fallback color is applied.
        loginNotice.setTextColor(
            if (!TextUtils.isEmpty(noticeConfig["noticeColor"])) StringUtils.str2Hex(
                noticeConfig["noticeColor"]
            ).toInt() else -0x99999a
        )
        loginNotice.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDesignPx(Text.SIZE_24).toFloat())
        // No extra spacing, with lines at 1.5 times the normal height.
        loginNotice.setLineSpacing(0F, 1.5f)
        loginNotice.text = MDKTools.getString("reactivate_accoun_notice_cn")
        loginNotice.gravity = Gravity.CENTER_HORIZONTAL
        return loginNotice
    }

    private fun createReactivateButton(): MainStyleButton {
        val btReactivate = MainStyleButton(context)
        val layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDesignPx(80))
        layoutParams.topMargin = getDesignPx(40)
        btReactivate.layoutParams = layoutParams
        btReactivate.text = MDKTools.getString("reactivate_account")
        return btReactivate
    }

    fun setMainStyleListener(listener: View.OnClickListener) {
        btMainStyle?.setOnClickListener(listener)
    }

    /**
     * Reads the real display metrics, including areas taken by system bars, on every call.
     * Example: value 40 on a 1080 by 2340 screen gives 40 / 750 * 1080 = 57.6, truncated to 57 px.
     */
    fun getDesignPx(value: Int): Int {
        val wm = context
            .getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val disp = wm.defaultDisplay
        val metrics = DisplayMetrics()
        disp.getRealMetrics(metrics)
        return (value.toFloat() / 750 * min(
            metrics.widthPixels,
            metrics.heightPixels
        )).toInt()
    }
}
