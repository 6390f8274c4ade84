/*
 * Builds a selectable account row as a RelativeLayout. On the left is a 50-pixel icon, in the
 * middle an account name above a clock image and a last-login text, and on the right an action
 * icon. The init block first loads this class's entry from the current game resource map, then
 * adds the icon, the text column and the right icon in that order. The text column is placed to
 * the right of the icon through its id. The right icon is clickable only when it is not the
 * select_down or select_up arrow. setContent and changeRightIcon later change the child views that
 * init built.
 */
package com.landaRen.sdk.platform.common.view

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools

/**
 * Row with an icon, account and last-login column, and a right-hand icon whose click calls
 * onRightClick unless it is an up/down arrow.
 */
class SelectView(context: Context,
                 private val account: String = "",
                 private val lastLoginTime: String = "",
                 private val icon: String = Icon.getIconPath("sdk/image/mdk/normal/select_phone.png"),
                 private val right: String = Icon.getIconPath("sdk/image/mdk/normal/delete.png"),
                 val stroke:Boolean = true) :
        RelativeLayout(context) {

    /**
     * Set while the account column is built during init; setContent writes to it afterwards.
     */
    var tvAccount: TextView? = null

    var ivIcon: ImageView? = null

    /**
     * The right-hand icon; changeRightIcon replaces its drawable.
     */
    var ivRight: ImageView? = null

    /**
     * Read when the click happens, so a listener set after construction still takes effect.
     */
    var onRightClick: () -> Unit = {}

    var timeText: TextView? = null

    /**
     * Assigned first in init, because getAccountMsg reads it for the text colour.
     */
    var resource: Map<String, String>

    companion object {
        // The icon's view id, which the account column's RIGHT_OF rule points at.
        const val ID_ICON = 1
    }

    /**
     * Returns a vertical column with the account text above a row holding an 18-pixel clock image
     * and the last-login text. It also stores both TextViews in the fields.
     */
    private fun getAccountMsg(account: String, lastLoginTime: String): LinearLayout {
        var layout = LinearLayout(context)
        var layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layout.layoutParams = layoutParams
        layoutParams.addRule(RIGHT_OF, ID_ICON)
        layout.setPadding(getPx(30), 0, 0, 0)
        layout.orientation = LinearLayout.VERTICAL

        tvAccount = TextView(context)
        var textNumParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        tvAccount?.layoutParams = textNumParams
        tvAccount?.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_24).toFloat())
        tvAccount?.setTextColor(0xFF333333.toInt())
        // A game resource entry for account_msg_color replaces the default grey for both the
        // account and time texts.
        if (resource.containsKey("account_msg_color"))
            tvAccount?.setTextColor(StringUtils.str2Hex(resource["account_msg_color"]).toInt())
        tvAccount?.text = account
        layout.addView(tvAccount)

        var timeLayout = LinearLayout(context)
        var linearLayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        timeLayout.layoutParams = linearLayoutParams
        linearLayoutParams.setMargins(0, getPx(10), 0, 0)
        layout.addView(timeLayout)

        var timeImage = ImageView(context)
        var timeParams = LinearLayout.LayoutParams(getPx(18), getPx(18))
        timeParams.gravity = Gravity.CENTER_VERTICAL
        timeImage.setImageDrawable(DrawableUtils.getDrawable(context,
                Icon.getIconPath("sdk/image/mdk/normal/select_time.png"),
                getPx(18), getPx(18)))
        timeImage.layoutParams = timeParams
        timeLayout.addView(timeImage)

        timeText = TextView(context)
        var timeTextParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        timeTextParams.gravity = Gravity.CENTER_VERTICAL
        timeTextParams.setMargins(getPx(8), 0, 0, 0)
        timeText?.text = lastLoginTime
        timeText?.setTextColor(0xFF999999.toInt())
        if (resource.containsKey("account_msg_color"))
            timeText?.setTextColor(StringUtils.str2Hex(resource["account_msg_color"]).toInt())
        timeText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_16).toFloat())
        timeText?.layoutParams = timeTextParams
        timeLayout.addView(timeText)

        return layout
    }

    /**
     * Updates the views built in init. The icon is redrawn at 50 by 50, as in init.
     */
    fun setContent(account: String, lastLoginTime: String, icon: String) {
        ivIcon?.setImageDrawable(DrawableUtils.getDrawable(context, icon, getPx(50), getPx(50)))
        tvAccount?.text = account
        timeText?.text = lastLoginTime
    }

    /**
     * Always draws at size 20, whatever size init chose for this icon.
     */
    fun changeRightIcon(icon: String) {
        ivRight?.setImageDrawable(DrawableUtils.getDrawable(context, icon, getPx(20)))
    }

    fun setRightClickListener(listener: () -> Unit) {
        onRightClick = listener
    }

    /**
     * Converts design units to pixels for the current screen; every size in this view goes through
     * it.
     */
    private fun getPx(dp: Int): Int {
        return ScreenUtils.getDesignPx(context, dp)
    }

    init {
        resource = MDKConfig.getInstance().getCurrentGameResource(this.javaClass.name)
        setPadding(getPx(21), getPx(16), getPx(12), getPx(16))
        // A select_bg nine-patch, when it can be loaded, takes precedence over the drawn white
        // background. stroke matters only when it is missing.
        var bg = DrawableUtils.getNineDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/select_bg.9.png"))
        if (bg != null) {
            setBackgroundDrawable(bg)
        } else {
            // The two RoundCorner calls differ only in their third argument: getPx(4) when stroke
            // is true, 0 otherwise.
            if (stroke){
                setBackgroundDrawable(RoundCorner(context, Color.WHITE, getPx(4), getPx(1), 0xFFE6E6E6.toInt()))
            }else{
                setBackgroundDrawable(RoundCorner(context, Color.WHITE, 0, getPx(1), 0xFFE6E6E6.toInt()))
            }
        }

        ivIcon = ImageView(context)
        var ivParams = LayoutParams(getPx(50), getPx(50))
        // Must be set so the account column's RIGHT_OF rule can find this view.
        ivIcon?.id = ID_ICON
        ivIcon?.layoutParams = ivParams
        ivParams.addRule(CENTER_VERTICAL)
        ivIcon?.setImageDrawable(DrawableUtils.getDrawable(context, icon, getPx(50), getPx(50)))
        addView(ivIcon)

        addView(getAccountMsg(account, lastLoginTime))

        ivRight = ImageView(context)
        ivRight?.scaleType = ImageView.ScaleType.CENTER_INSIDE
        var ivRightParams = LayoutParams(getPx(50), getPx(70))
        ivRightParams.addRule(ALIGN_PARENT_RIGHT)
        ivRightParams.addRule(CENTER_VERTICAL)
        ivRight?.layoutParams = ivRightParams
        // Arrow icons are drawn at 20 and get no click listener, so onRightClick never fires for
        // them. Any other icon is drawn at 24 and calls onRightClick.
        var size = 24
        if (Icon.getIconPath("sdk/image/mdk/normal/select_down.png") == right ||
                Icon.getIconPath("sdk/image/mdk/normal/select_up.png") == right) {
            size = 20
        } else {
            ivRight?.setOnClickListener {
                onRightClick()
            }
        }
        var closeDrawable = DrawableUtils.getDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/account_list_delete.png"), getPx(size))
        // For the clear path, account_list_delete is shown instead when it loads. Otherwise the
        // given right path is drawn.
        if (closeDrawable != null && right == Icon.getIconPath("sdk/image/mdk/normal/clear.png")) {
            ivRight?.setImageDrawable(closeDrawable)
        } else {
            ivRight?.setImageDrawable(DrawableUtils.getDrawable(context, right, getPx(size)))
        }
        addView(ivRight)

        // Font loading problems are only logged, so the row still shows with the default typeface.
        try {
            var tf = Tools.createTypeface(context, MDKConfig.getInstance().fontsPath)
            Tools.applyFont(this, MDKConfig.getInstance().fontsPath, tf)
        }catch (ex:Exception){
            LogUtils.d(ex.message)
        }
    }
}
