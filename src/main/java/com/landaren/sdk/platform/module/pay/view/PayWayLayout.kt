/*
 * Builds a vertical picker of payment methods: one row for each supported code in payWays (1
 * Alipay, 2 WeChat, 3 HuaBei), divider lines between the rows, and a pay button at the bottom.
 * Each row's checkbox ImageView is kept in ivAlipay, ivWechat or ivHuaBei, and its selected state
 * is the only record of the current choice. The constructor restores that choice from the
 * "pay_way" preference, and row taps then change it. Pressing the button shows loading and passes
 * the chosen code to payClick, and resetPayState undoes the loading state.
 */
package com.landaRen.sdk.platform.module.pay.view

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.entity.CheckPayWayEntity
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.ViewUtils

@SuppressLint("ViewConstructor")
class PayWayLayout(context: Context, payWays: IntArray, payWayEntity: CheckPayWayEntity) : LinearLayout(context) {

    /**
     * Assigned by createBtn during init, so resetPayState can use it as soon as construction
     * finishes.
     */
    lateinit var btnPay: PayLoadingBtn

    /**
     * Receives 1, 2 or 3 from the pay button; the default does nothing, so a press before it is
     * replaced only shows loading.
     */
    var payClick: (payWay: Int) -> Unit = {}

    /**
     * Each stays null when its row was not added, so every selection change goes through safe
     * calls.
     */
    var ivWechat: ImageView? = null
    var ivAlipay: ImageView? = null
    var ivHuaBei: ImageView? = null

    /**
     * 每个 item 内容从左往右依次是图标、 title、热区
     */
    init {
        setPadding(0, 0, 0, getPx(33))
        orientation = VERTICAL
        // Stays false unless the Alipay row exists, and it then overrides the saved preference.
        var isAliCheck = false
        if (payWays.contains(1)) {
            // A non-empty marketing key asks for the recommend badge, but createItem only shows
            // the badge when the marketing content is empty.
            val aliRecommend = !TextUtils.isEmpty(payWayEntity.getAliPayMarketingKey())
            isAliCheck = payWayEntity.getAliPayChecked()
            addView(
                createItem(
                    Icon.getIconPath(Icon.ALIPAY_BLUE_BG),
                    MDKTools.getString("pay_ali"),
                    aliRecommend,
                    payWayEntity.getAliPayMarketingContent()
                )
            )
            addView(createLine(true))
        }
        if (payWays.contains(2)) {
            addView(createItem(Icon.getIconPath(Icon.WECHAT_GREEN_BG), MDKTools.getString("pay_wechat")))
            addView(createLine(true))
        }
        if (payWays.contains(3)) {
            addView(
                createItem(Icon.getIconPath(Icon.HUA_BEI_BLUE_BG), MDKTools.getString("pay_huabei"))
            )
        } else {
            // Without HuaBei, the last child is the indented divider after the previous row, so it
            // is removed and the full-width line below replaces it. For example, payWays [1,2]
            // gives item, line, item, line; the fourth child goes.
            removeViewAt(childCount - 1)
        }
        addView(createLine())
        addView(createBtn())

        // 恢复支付方式
        var payWay = PreferenceTools.getInt(context, "pay_way")
        if (isAliCheck) {
            payWay = 1
        }
        // -1 and 1 select Alipay and 2 selects WeChat; any other stored value selects HuaBei.
        when (payWay) {
            -1, 1 -> {
                ivWechat?.isSelected = false
                ivAlipay?.isSelected = true
                ivHuaBei?.isSelected = false
            }
            2 -> {
                ivWechat?.isSelected = true
                ivAlipay?.isSelected = false
                ivHuaBei?.isSelected = false
            }
            else -> {
                ivWechat?.isSelected = false
                ivAlipay?.isSelected = false
                ivHuaBei?.isSelected = true
            }
        }
        // 自定义字体
        if (!TextUtils.isEmpty(MDKConfig.getInstance().getFontsPath())) {
            try {
                Tools.applyFont(
                    this,
                    MDKConfig.getInstance().getFontsPath(),
                    Tools.createTypeface(this.context, MDKConfig.getInstance().getFontsPath())
                )
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
        }
    }

    /**
     * Takes the button out of the loading state that its click handler turned on.
     */
    fun resetPayState() {
        btnPay.showPay()
    }

    /**
     * Also saves 1 as "pay_way", so the next layout built restores Alipay.
     */
    fun setAliPay() {
        ivWechat?.isSelected = false
        ivAlipay?.isSelected = true
        ivHuaBei?.isSelected = false
        PreferenceTools.saveInt(context.applicationContext, "pay_way", 1)
    }

    /**
     * Lays out a row with the icon on the left, the title to its right, then an optional badge or
     * marketing text, and the checkbox against the right edge.
     */
    private fun createItem(icon: String, text: String, isRecommend: Boolean = false, marketingText: String? = ""): View {
        val item = RelativeLayout(this.context)
        item.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            getPx(88)
        )

        val iconView = ImageView(this.context)
        iconView.setImageDrawable(
            DrawableUtils.getDrawable(this.context, icon, getPx(38), getPx(38))
        )
        val iconLp = RelativeLayout.LayoutParams(getPx(38), getPx(38))
        iconView.layoutParams = iconLp
        iconLp.addRule(RelativeLayout.CENTER_VERTICAL)
        // The same ids are reused in every row; each row is its own RelativeLayout, so RIGHT_OF
        // and LEFT_OF rules resolve only within that row.
        iconView.id = ID_ICON
        item.addView(iconView)

        val titleView = ViewUtils.createTextViewSP(this.context, Text.SIZE_26 / 2, 0xFF333333.toInt(), text)
        val titleLp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        titleView.layoutParams = titleLp
        titleLp.addRule(RelativeLayout.RIGHT_OF, ID_ICON)
        titleLp.setMargins(getPx(16), 0, 0, 0)
        titleLp.addRule(RelativeLayout.CENTER_VERTICAL)
        titleView.id = ID_PAY_TEXT
        item.addView(titleView)

        // The badge appears only for a recommended row with no marketing text; any non-empty
        // marketing text is shown in its place, whether or not the row is recommended.
        if (isRecommend && TextUtils.isEmpty(marketingText)) {
            val recommend = DrawableUtils.getDrawable(
                this.context,
                "sdk/image/common/alipay_recommend.png",
                getPx(60),
                getPx(30)
            )
            if (recommend != null) {
                val recommendView = ImageView(context)
                recommendView.setImageDrawable(recommend)
                val recommendLp = RelativeLayout.LayoutParams(getPx(60), getPx(30))
                recommendView.layoutParams = recommendLp
                recommendLp.addRule(RelativeLayout.RIGHT_OF, ID_PAY_TEXT)
                recommendLp.addRule(RelativeLayout.CENTER_VERTICAL)
                recommendLp.marginStart = getPx(14)
                item.addView(recommendView)
            }
        } else if (!TextUtils.isEmpty(marketingText)) {
            val marketingTextView =
                ViewUtils.createTextViewSP(this.context, Text.SIZE_24 / 2, 0xFFFFB71C.toInt(), marketingText)
            val marketingLp = RelativeLayout.LayoutParams(getPx(192), getPx(28))
            // Points at the checkbox even though it is added later; RelativeLayout resolves these
            // rules at layout time, so addView order does not matter.
            marketingLp.addRule(RelativeLayout.LEFT_OF, ID_CHECKBOX)
            marketingLp.setMargins(0, 0, getPx(22), 0)
            marketingLp.addRule(RelativeLayout.CENTER_VERTICAL)
            marketingTextView.layoutParams = marketingLp
            marketingTextView.includeFontPadding = false
            marketingTextView.isSingleLine = true
            marketingTextView.ellipsize = TextUtils.TruncateAt.END
            marketingTextView.gravity = Gravity.RIGHT
            item.addView(marketingTextView)
        }

        val checkBoxView = ImageView(this.context)
        val checkBoxLp = RelativeLayout.LayoutParams(getPx(40), getPx(40))
        checkBoxLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        checkBoxLp.addRule(RelativeLayout.CENTER_VERTICAL)
        checkBoxView.layoutParams = checkBoxLp
        checkBoxView.id = ID_CHECKBOX
        // The first drawable is the unselected image and the second the selected one, switched by
        // the view's isSelected state.
        checkBoxView.setImageDrawable(
            DrawableUtils.newSelectedDrawable(
                DrawableUtils.getDrawable(
                    this.context,
                    Icon.getIconPath("sdk/image/mdk/normal/pay_unselected.png"),
                    getPx(40), getPx(40)
                ),
                DrawableUtils.getDrawable(
                    this.context,
                    Icon.getIconPath("sdk/image/mdk/normal/pay_selected.png"),
                    getPx(40), getPx(40)
                )
            )
        )

        item.addView(checkBoxView)

        // Rows are identified by their icon path: any icon other than the WeChat or Alipay one is
        // stored as HuaBei.
        when (icon) {
            Icon.getIconPath(Icon.WECHAT_GREEN_BG) -> {
                ivWechat = checkBoxView
            }
            Icon.getIconPath(Icon.ALIPAY_BLUE_BG) -> {
                ivAlipay = checkBoxView
            }
            else -> {
                ivHuaBei = checkBoxView
            }
        }

        // A tap only moves the selection between checkboxes; it writes no preference.
        item.setOnClickListener {
            when (icon) {
                Icon.getIconPath(Icon.WECHAT_GREEN_BG) -> {
                    ivWechat?.isSelected = true
                    ivAlipay?.isSelected = false
                    ivHuaBei?.isSelected = false
                }
                Icon.getIconPath(Icon.ALIPAY_BLUE_BG) -> {
                    ivWechat?.isSelected = false
                    ivAlipay?.isSelected = true
                    ivHuaBei?.isSelected = false
                }
                else -> {
                    ivWechat?.isSelected = false
                    ivAlipay?.isSelected = false
                    ivHuaBei?.isSelected = true
                }
            }
        }

        // 自定义颜色
        val sdkConfig = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        // A "payWayColor" game resource overrides the title colour.
        if (sdkConfig.containsKey("payWayColor")) {
            titleView.setTextColor(StringUtils.str2Hex(sdkConfig["payWayColor"]).toInt())
        }
        return item
    }

    /**
     * 创建横线
     */
    private fun createLine(margin: Boolean = false): View {
        // A plain TextView with a background colour serves as a bar two design pixels high.
        val line = TextView(this.context)
        val sdkConfig = MDKConfig.getInstance().getCurrentGameResource(javaClass.name)
        line.setBackgroundColor(
            when {
                sdkConfig.containsKey("payLineColor") -> {
                    StringUtils.str2Hex(sdkConfig["payLineColor"]).toInt()
                }
                else -> {
                    0xFFE6E6E6.toInt()
                }
            }
        )
        val lineLp = LayoutParams(
            LayoutParams.MATCH_PARENT,
            getPx(2)
        )
        line.layoutParams = lineLp
        // 判断 margin
        if (margin) {
            // The 55 indent roughly matches the title's start: a 38 icon plus a 16 title margin is
            // 54.
            lineLp.setMargins(getPx(55), 0, 0, 0)
        }
        return line
    }

    /**
     * 创建支付按钮
     */
    private fun createBtn(): View {
        // Sets the lateinit field that resetPayState relies on.
        btnPay = PayLoadingBtn(context)
        val btnLp = LayoutParams(
            LayoutParams.MATCH_PARENT,
            getPx(78)
        )
        btnLp.setMargins(0, getPx(40), 0, 0)
        btnPay.layoutParams = btnLp
        btnPay.setOnClickListener {
            // Loading is shown before the callback runs and stays until resetPayState is called.
            btnPay.showLoading()
            payClick.invoke(
                when {
                    // Checked in order WeChat, then Alipay; if neither is selected, the code falls
                    // through to 3.
                    ivWechat?.isSelected == true -> {
                        2
                    }
                    ivAlipay?.isSelected == true -> {
                        1
                    }
                    else -> {
                        3
                    }
                }
            )
        }
        return btnPay
    }

    companion object {
        /**
         * View ids used only for the relative positioning rules inside each row.
         */
        const val ID_ICON = 0x1
        const val ID_PAY_TEXT = 0x2
        const val ID_CHECKBOX = 0x3
    }

    /**
     * Converts a design-pixel size to screen pixels through ScreenUtils.getDesignPx.
     */
    private fun getPx(px: Int) = ScreenUtils.getDesignPx(this.context, px)
}
