/*
 * Shows a hint line above one full-width button for each supported pay-way code (1, 2 or 3) found
 * in payWays. Each button reports its code through payClick when tapped. The buttons are always
 * stacked in the order code 1, code 2, code 3, whatever the order of the array; duplicate codes
 * add nothing, and an array with none of these codes leaves only the hint. Colors may be
 * overridden by game-resource config keyed by this class's name, and a configured font is applied
 * to the whole tree once all children exist. lockBtn blocks or restores clicks on whichever
 * buttons were created.
 */
package com.landaRen.sdk.platform.module.pay.view

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.ViewUtils

class NoPayWayLayout(context: Context, payWays: IntArray) : LinearLayout(context) {

    /**
     * The default is a no-op. The click listener reads this property at click time, so assigning
     * it after construction still takes effect.
     */
    var payClick: ((Int) -> Unit) = {
    }

    /**
     * Each of these stays null when its code is absent from payWays, which is why lockBtn uses
     * safe calls.
     */
    var wxPayView: RelativeLayout? = null
    var aliPayView: RelativeLayout? = null
    var huabeiPayView:RelativeLayout? = null

    init {
        setPadding(0, getPx(20), 0, getPx(46))
        orientation = LinearLayout.VERTICAL

        val noPayWayHint = ViewUtils.createTextViewSP(
            context,
            Text.SIZE_24 / 2,
            0xFF999999.toInt(),
            MDKTools.getString("pay_choose_new_way")
        )
        noPayWayHint.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        addView(noPayWayHint)

        // Values such as noticeColor are strings that go through str2Hex and then toInt before
        // being used as a color.
        val config = MDKConfig.getInstance().getCurrentGameResource(this.javaClass.name)

        if (config.containsKey("noticeColor")) {
            noPayWayHint.setTextColor(StringUtils.str2Hex(config["noticeColor"]).toInt())
        }
        // The first button shown gets a top margin of 18 design units and later ones get 29. For
        // payWays [2, 3], the wechat button gets 18 and the huabei button gets 29; for [1, 2], ali
        // gets 18 and wechat gets 29.
        if (payWays.contains(1)) {
            aliPayView =
                createPayBtn(
                    context,
                    0xFF00A0E8.toInt(),
                    0xFF0092D6.toInt(),
                    MDKTools.getString("pay_ali"),
                    Icon.getIconPath("sdk/image/mdk/normal/alipay_white_bg.png"),
                    getPx(12),
                    getPx(18)
                )
            addView(aliPayView)

            // These checks are nested so that code 2 and code 3 buttons only follow an ali button
            // in this branch; the else branches below handle them when code 1 is absent.
            if (payWays.contains(2)) {
                wxPayView =
                    createPayBtn(
                        context,
                        0xFF00C800.toInt(),
                        0xFF00B300.toInt(),
                        MDKTools.getString("pay_wechat"),
                        Icon.getIconPath("sdk/image/mdk/normal/wechat_white_bg.png"),
                        getPx(11),
                        getPx(29)
                    )
                addView(wxPayView)
            }
            if (payWays.contains(3)){
                huabeiPayView =
                    createPayBtn(
                        context,
                        0xFF00A0E8.toInt(),
                        0xFF0092D6.toInt(),
                        MDKTools.getString("pay_huabei"),
                        Icon.getIconPath("sdk/image/mdk/normal/huabei_white_bg.png"),
                        getPx(11),
                        getPx(29)
                    )
                addView(huabeiPayView)
            }
        } else if (payWays.contains(2)) {
            wxPayView =
                createPayBtn(
                    context,
                    0xFF00C800.toInt(),
                    0xFF00B300.toInt(),
                    MDKTools.getString("pay_wechat"),
                    Icon.getIconPath("sdk/image/mdk/normal/wechat_white_bg.png"),
                    getPx(11),
                    getPx(18)
                )
            addView(wxPayView)

            if (payWays.contains(3)){
                huabeiPayView =
                    createPayBtn(
                        context,
                        0xFF00A0E8.toInt(),
                        0xFF0092D6.toInt(),
                        MDKTools.getString("pay_huabei"),
                        Icon.getIconPath("sdk/image/mdk/normal/huabei_white_bg.png"),
                        getPx(11),
                        getPx(29)
                    )
                addView(huabeiPayView)
            }
        } else if(payWays.contains(3)){
            huabeiPayView =
                createPayBtn(
                    context,
                    0xFF00A0E8.toInt(),
                    0xFF0092D6.toInt(),
                    MDKTools.getString("pay_huabei"),
                    Icon.getIconPath("sdk/image/mdk/normal/huabei_white_bg.png"),
                    getPx(11),
                    getPx(18)
                )
            addView(huabeiPayView)
        }

        // This runs after every child is added, so the button labels get the font as well. A
        // failure is only logged, and the default font is kept.
        if (!TextUtils.isEmpty(MDKConfig.getInstance().fontsPath)) {
            try {
                Tools.applyFont(
                    this,
                    MDKConfig.getInstance().getFontsPath(),
                    Tools.createTypeface(getContext(), MDKConfig.getInstance().getFontsPath())
                )
            } catch (e: Exception) {

                LogUtils.d(e.message)
            }
        }
    }

    /**
     * With isClickable false, a button does not handle touch clicks, so payClick cannot fire until
     * it is unlocked.
     */
    fun lockBtn(lock:Boolean){
        aliPayView?.isClickable = !lock
        wxPayView?.isClickable = !lock
        huabeiPayView?.isClickable = !lock
    }

    /**
     * Returns a 78-unit-high RelativeLayout with the icon and label in a horizontal row centered
     * inside it; the caller must still add it to this layout.
     */
    private fun createPayBtn(
        context: Context,
        normalColor: Int,
        pressedColor: Int,
        payTypeName: String,
        iconPath: String,
        iconToPayTextSpace: Int,
        btnTopMarginInParent: Int
    ): RelativeLayout {
        val payBtn = RelativeLayout(context)
        val btnLp = LayoutParams(LayoutParams.MATCH_PARENT, getPx(78))
        btnLp.setMargins(0, btnTopMarginInParent, 0, 0)
        payBtn.layoutParams = btnLp
        payBtn.isClickable = true

        payBtn.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View) {
                // The code is recovered by comparing the label with the localized strings, so this
                // relies on the three strings being distinct. A label matching none of them
                // invokes nothing, and if two strings were equal the first branch would win.
                when (payTypeName) {
                    MDKTools.getString("pay_wechat") -> {
                        payClick.invoke(2)
                    }
                    MDKTools.getString("pay_ali") -> {
                        payClick.invoke(1)
                    }
                    MDKTools.getString("pay_huabei") ->{
                        payClick.invoke(3)
                    }
                }
            }
        })

        // The state drawable shows normalColor at rest and pressedColor while pressed, both with a
        // corner radius of 4 design units.
        payBtn.background = DrawableUtils.newClickedDrawable(RoundCorner(normalColor, getPx(4)), RoundCorner(pressedColor, getPx(4)))

        val payBtnLayout = LinearLayout(context)
        val rowLp = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        rowLp.addRule(RelativeLayout.CENTER_IN_PARENT)
        payBtnLayout.layoutParams = rowLp

        payBtn.addView(payBtnLayout)

        val paymentIcon = ImageView(context)
        paymentIcon.layoutParams = LinearLayout.LayoutParams(getPx(44), getPx(44))
        paymentIcon.setImageDrawable(DrawableUtils.getDrawable(context, iconPath, getPx(44), getPx(44)))
        payBtnLayout.addView(paymentIcon)

        val paymentName = ViewUtils.createTextViewSP(context, Text.SIZE_28 / 2, Color.WHITE, payTypeName)
        val nameLp = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        paymentName.layoutParams = nameLp
        // The margin is set on the same params object that was already assigned, so it still
        // applies when the view is added.
        nameLp.setMargins(iconToPayTextSpace, 0, 0, 0)
        nameLp.gravity = Gravity.CENTER_VERTICAL
        payBtnLayout.addView(paymentName)

        val config = MDKConfig.getInstance().getCurrentGameResource(this.javaClass.name)

        // When the payWayColor key is present, it replaces the white text color given to the
        // label.
        if (config.containsKey("payWayColor")) {
            paymentName.setTextColor(StringUtils.str2Hex(config["payWayColor"]).toInt())
        }
        return payBtn
    }

    /**
     * Converts design units to pixels for this view's context; every size and margin in this
     * layout goes through here.
     */
    private fun getPx(dp: Int): Int {
        return ScreenUtils.getDesignPx(context, dp)
    }

}
