/*
 * Builds the payment screen: a summary of the amount and product, and a result panel that takes
 * its place once the order is being checked. getContentView stacks both panels in one FrameLayout
 * with the result panel hidden. checkResult swaps the panels, starts a spinning icon and a
 * three-second countdown on the back button, and the show*Status methods then stop both and put up
 * the final icon and text. The countdown runs through the timer Handler on the main looper, which
 * reposts itself with a smaller count and finally makes the button clickable. Colours, a text size
 * and the divider colour can be overridden per game through the MDKConfig resource map keyed by
 * this class name.
 */
package com.landaRen.sdk.platform.module.pay.view

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.MarqueeTextView
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.module.pay.PayActivity
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.view.ViewUtils

/**
 * amount and productName reach getContentView as exts[0] and exts[1] through the vararg passed to
 * SimpleLayout. productName is also kept for the success and failure notices, and
 * weChatErrorCallback is run by the back button.
 */
class PayLayout(
    context: Context,
    amount: String,
    private val productName: String,
    private val weChatErrorCallback: () -> Unit
) : SimpleLayout(
    context,
    MDKTools.getString("pay"),
    32,
    true,
    0xFF333332.toInt(),
    Icon.getIconPath("sdk/image/mdk/normal/pay_question.png"),
    28,
    28,
    *arrayOf(amount, productName)
) {

    /**
     * These views are filled in by createPayView and createResultView; reading any of them before
     * those have run throws UninitializedPropertyAccessException.
     */
    lateinit var line: TextView
    lateinit var pay: View
    lateinit var payResult: View
    lateinit var ivIcon: ImageView
    lateinit var tvNotice: TextView
    lateinit var tvResult: TextView
    lateinit var tvBack: MainStyleButton


    /**
     * Both panels share the same FrameLayout cell, so only visibility decides which one shows; the
     * result panel starts GONE and stays so until checkResult or a show*Status call.
     */
    protected override fun getContentView(vararg exts: Any?): View {
        val root = FrameLayout(context)
        root.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        pay = createPayView(exts[0].toString(), exts[1].toString())
        root.addView(pay)
        payResult = createResultView()
        root.addView(payResult)
        payResult.visibility = View.GONE
        return root
    }

    /**
     * Puts the screen in the waiting state: the result panel is shown with the spinner and a
     * countdown, and the back arrow is hidden.
     */
    public fun checkResult() {
        payResult.visibility = View.VISIBLE
        pay.visibility = View.GONE
        mIvBack.visibility = View.GONE
        // The back button stays disabled until the countdown reaches zero or an end state is
        // shown.
        tvBack.isClickable = false
        // Any tick still queued is removed before the new one is sent, so repeated calls restart
        // from 3 instead of running two chains; the fresh message is not queued yet, so
        // removeMessages does not drop it.
        val msg = Message.obtain(timer, WHAT, 3, 0)
        timer.removeMessages(WHAT)
        timer.sendMessage(msg)
        ivIcon.setImageDrawable(
            DrawableUtils.getDrawable(
                context, Icon.getIconPath(
                    "sdk/image/mdk/normal/pay_loading.png"
                ), getPx(82), getPx(82)
            )
        )
        ivIcon.startAnimation(animation)
        tvNotice.setText(MDKTools.getString("pay_loading_notice"))
        tvResult.setText(MDKTools.getString("confirm_order"))
    }

    /**
     * The timer must be stopped first, or a queued tick would write a countdown over the final
     * back button label.
     */
    public fun showSuccessStatus() {
        payResult.visibility = View.VISIBLE
        pay.visibility = View.GONE
        mIvBack.visibility = View.GONE
        timer.removeMessages(WHAT)
        ivIcon.clearAnimation()
        ivIcon.setImageDrawable(
            DrawableUtils.getDrawable(
                context, Icon.getIconPath(
                    "sdk/image/mdk/normal/pay_success.png"
                ), getPx(82), getPx(82)
            )
        )
        tvBack.isClickable = true
        // Formatting pay_back_game with an empty string gives the label without the countdown
        // part, the same text the timer sets at zero.
        tvBack.setText(String.format(MDKTools.getString("pay_back_game"), ""))
        tvResult.setText(MDKTools.getString("pay_success"))
        tvNotice.setText(String.format(MDKTools.getString("pay_success_notice"), productName))
    }

    /**
     * Same steps as showSuccessStatus with the failure icon and texts; the notice is filled with
     * productName.
     */
    public fun showFailedStatus() {
        payResult.visibility = View.VISIBLE
        pay.visibility = View.GONE
        mIvBack.visibility = View.GONE
        timer.removeMessages(WHAT)
        ivIcon.clearAnimation()
        ivIcon.setImageDrawable(
            DrawableUtils.getDrawable(
                context, Icon.getIconPath(
                    "sdk/image/mdk/normal/pay_failed.png"
                ), getPx(82), getPx(82)
            )
        )
        tvBack.isClickable = true
        tvBack.setText(String.format(MDKTools.getString("pay_back_game"), ""))
        tvResult.setText(MDKTools.getString("pay_failed"))
        tvNotice.setText(String.format(MDKTools.getString("pay_failed_notice"), productName))
    }

    /**
     * Timeout end state: like the others it cancels the countdown and spinner, but its notice
     * keeps the loading text instead of naming the product.
     */
    public fun showNoResult() {
        payResult.visibility = View.VISIBLE
        pay.visibility = View.GONE
        mIvBack.visibility = View.GONE
        timer.removeMessages(WHAT)
        ivIcon.clearAnimation()
        ivIcon.setImageDrawable(
            DrawableUtils.getDrawable(
                context, Icon.getIconPath(
                    "sdk/image/mdk/normal/pay_time_out.png"
                ), getPx(82), getPx(82)
            )
        )
        tvBack.isClickable = true
        tvBack.setText(String.format(MDKTools.getString("pay_back_game"), ""))
        tvResult.setText(MDKTools.getString("pay_time_out"))
        tvNotice.setText(MDKTools.getString("pay_loading_notice"))
    }

    /**
     * Moves the divider from its top margin of 25 to 30. requestLayout is needed because the
     * params object is changed in place rather than set again.
     */
    fun showNoPayWay() {
        val lp = line.layoutParams as LinearLayout.LayoutParams
        lp.topMargin = getPx(30)
        line.requestLayout()
    }

    private fun createPayView(amount: String, productName: String): View {
        val bg = LinearLayout(context)
        bg.orientation = LinearLayout.VERTICAL

        val lp = FrameLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        lp.leftMargin = getPx(40)
        lp.rightMargin = getPx(40)
        bg.layoutParams = lp

        val row = LinearLayout(context)
        val rowLp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        rowLp.gravity = Gravity.CENTER_HORIZONTAL
        row.layoutParams = rowLp
        bg.addView(row)
        // Per-game overrides, looked up by this class's name; every key read below is optional.
        val config = MDKConfig.getInstance().getCurrentGameResource(this.javaClass.getName())

        // The game may override the currency text size; 14 otherwise
        val currencySizeSp = if (config.containsKey("currentSize")) {
            // A key that is present with a null value also falls back to 14.
            config["currentSize"]?.toInt() ?: 14
        } else {
            14
        }
        val currency = ViewUtils.createTextViewSP(
            context,
            currencySizeSp, 0xFF333333.toInt(), MDKTools.getString("currency")
        )
        row.addView(currency)
        currency.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        // The leading space in the amount string separates it from the currency label in the same
        // row.
        val amountView = ViewUtils.createTextViewSP(
            context,
            Text.SIZE_42 / 2, 0xFF333333.toInt(), " $amount"
        )
        val amountLp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        amountView.layoutParams = amountLp
        amountView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        row.addView(amountView)
        // When amountColor is set it recolours both the currency and the amount so they match.
        if (config.containsKey("amountColor")) {
            var amountColor = StringUtils.str2Hex(config["amountColor"]).toInt()
            currency.setTextColor(amountColor)
            amountView.setTextColor(amountColor)
        }


        // Product name row, placed 15 below the amount row.
        bg.addView(
            createItem(
                MDKTools.getString("product_name"),
                productName, 15
            )
        )

        // Kept in a field so showNoPayWay can change its margin later.
        line = TextView(context)
        val lineLp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            getPx(2)
        )
        lineLp.setMargins(0, getPx(25), 0, 0)
        var payLineColor = 0xFFE6E6E6.toInt()
        if (config.containsKey("payLineColor")) {
            payLineColor = StringUtils.str2Hex(config["payLineColor"]).toInt()
        }
        line.setBackgroundColor(payLineColor)
        line.layoutParams = lineLp
        bg.addView(line)

        val iconPanel = FrameLayout(context)
        iconPanel.id = 1
        val panelLp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        iconPanel.layoutParams = panelLp
        bg.addView(iconPanel)


        return bg
    }

    private fun createResultView(): View {
        val bg = LinearLayout(context)
        bg.setBackgroundColor(0xffffffff.toInt())
        bg.orientation = LinearLayout.VERTICAL
        val lp = FrameLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        lp.leftMargin = getPx(40)
        lp.rightMargin = getPx(40)
        lp.topMargin = getPx(69)
        lp.bottomMargin = getPx(70)
        bg.layoutParams = lp

        // The icon is 82 square, the same size every status method uses when it swaps the
        // drawable.
        ivIcon = ImageView(context)
        val iconLp = LinearLayout.LayoutParams(getPx(82), getPx(82))
        ivIcon.layoutParams = iconLp
        // The gravity is set after the params are attached; it still applies because the view
        // holds this same object and it is added to bg only afterwards.
        iconLp.gravity = Gravity.CENTER_HORIZONTAL
        ivIcon.setImageDrawable(
            DrawableUtils.getDrawable(
                context, Icon.getIconPath(
                    "sdk/image/mdk/normal/pay_loading.png"
                ), getPx(82), getPx(82)
            )
        )
        bg.addView(ivIcon)

        val config = MDKConfig.getInstance().getCurrentGameResource(this.javaClass.getName())
        // payResultColor and noticeColor override the two text colours, which default to dark and
        // light grey.
        val payResultColor = if (config.containsKey("payResultColor")) {
            StringUtils.str2Hex(config["payResultColor"]).toInt()
        } else {
            0xFF333333.toInt()
        }
        tvResult = ViewUtils.createTextViewSP(
            context, Text.SIZE_26 / 2, payResultColor,
            MDKTools.getString("confirm_order")
        )
        val resultLp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        tvResult.layoutParams = resultLp
        resultLp.gravity = Gravity.CENTER_HORIZONTAL
        resultLp.topMargin = getPx(29)
        bg.addView(tvResult)

        val noticeColor = if (config.containsKey("noticeColor")) {
            StringUtils.str2Hex(config["noticeColor"]).toInt()
        } else {
            0xFF999999.toInt()
        }
        tvNotice = ViewUtils.createTextViewSP(
            context, Text.SIZE_22 / 2, noticeColor,
            MDKTools.getString("pay_loading_notice")
        )
        val noticeLp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        tvNotice.layoutParams = noticeLp
        noticeLp.gravity = Gravity.CENTER_HORIZONTAL
        noticeLp.topMargin = getPx(19)
        bg.addView(tvNotice)

        tvBack = MainStyleButton(context)
        tvBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only an SdkActivity host is finished; in any other context the click does
                // nothing.
                if (context is SdkActivity) {
                    (context as SdkActivity).finish()
                    if ((context as SdkActivity).baseModel is PayActivity) {
                        // The flag is set right after the callback runs, so the callback fires at
                        // most once for that PayActivity.
                        if (!((context as SdkActivity).baseModel as PayActivity).isWeChatCallback) {
                            weChatErrorCallback.invoke()
                            ((context as SdkActivity).baseModel as PayActivity).isWeChatCallback =
                                true
                        }
                    }


                }
            }
        })
        // Disabled until the timer reaches zero or an end state is shown.
        tvBack.isClickable = false
        val backLp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            getPx(78)
        )
        tvBack.layoutParams = backLp
        // The initial label already shows 3, matching the count checkResult starts with.
        tvBack.setText(
            String.format(
                MDKTools.getString("pay_back_game"),
                String.format(MDKTools.getString("pay_loading_time"), "3")
            )
        )
        backLp.topMargin = getPx(90)
        bg.addView(tvBack)
        return bg
    }

    /**
     * Dropping queued ticks and the endless rotation when the layout leaves the window stops the
     * main-looper Handler from updating these views afterwards.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer.removeMessages(WHAT)
        animation.cancel()
    }

    /**
     * One label/value row: the name on the left and the value in a single-line marquee 400 wide
     * pinned right, both vertically centred.
     */
    private fun createItem(name: String, value: String, marginTop: Int): View {
        val row = RelativeLayout(context)
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        lp.setMargins(0, getPx(marginTop), 0, 0)
        val gameConfig = MDKConfig.getInstance().gameConfig
        // When gameConfig.isBh3() is true the row gets a rounded background with a radius of 5.
        if (gameConfig.isBh3()) {
            val radius = getPx(5)
            row.setBackgroundDrawable(RoundCorner(0xFF133457.toInt(), radius))
        }
        row.layoutParams = lp
        row.setPadding(0, getPx(15), 0, getPx(15))
        val left = ViewUtils.createTextViewSP(
            context,
            Text.SIZE_28 / 2, 0xFF999999.toInt(), name
        )
        var RlLp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        RlLp.addRule(RelativeLayout.CENTER_VERTICAL)
        left.layoutParams = RlLp
        row.addView(left)
        val right = MarqueeTextView(context)
        right.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Text.SIZE_28 / 2).toFloat())
        right.setTextColor(0xFF333333.toInt())
        right.setSingleLine()
        right.text = value
        // RlLp gets a new object rather than reusing the old one, because the left label still
        // holds the first params object.
        RlLp = RelativeLayout.LayoutParams(
            getPx(400), RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        RlLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        RlLp.addRule(RelativeLayout.CENTER_VERTICAL)
        right.layoutParams = RlLp
        row.addView(right)

        val config = MDKConfig.getInstance().getCurrentGameResource(this.javaClass.getName())
        // productColor recolours both the name and the value.
        if (config.containsKey("productColor")) {
            val productColor = StringUtils.str2Hex(config["productColor"]).toInt()
            left.setTextColor(productColor)
            right.setTextColor(productColor)
        }
        return row
    }

    /**
     * One full turn every 500 ms around the icon centre, repeating forever at a linear rate until
     * clearAnimation or cancel stops it.
     */
    var animation = RotateAnimation(
        0F, 360.0F,
        Animation.RELATIVE_TO_SELF,
        0.5f,
        Animation.RELATIVE_TO_SELF,
        0.5f
    ).apply {
        duration = 500
        fillAfter = true
        interpolator = LinearInterpolator()
        repeatMode = Animation.RESTART
        repeatCount = Animation.INFINITE
    }

    companion object {
        /**
         * The what code of every countdown message; removeMessages(WHAT) clears only these.
         */
        const val WHAT = 291
    }

    // Counts the back button label down once per second, then makes it clickable
    var timer: Handler = Handler(
        Looper.getMainLooper(),
        object : Handler.Callback {
            // Trace from checkResult: arg1 3 shows 3 and posts 2 a second later, then 2 posts 1
            // and 1 posts 0. At 0 the test 0 > 0 fails, so the button turns clickable and the
            // count is dropped from the label, about three seconds after the start.
            override fun handleMessage(msg: Message): Boolean {
                tvBack.setText(
                    String.format(
                        MDKTools.getString("pay_back_game"),
                        java.lang.String.format(MDKTools.getString("pay_loading_time"), msg.arg1.toString())
                    )
                )

                // The post-decrement tests the old count and hands the reduced count to the next
                // message.
                if (msg.arg1-- > 0) {
                    val msgCopy = Message.obtain(
                        timer,
                        WHAT, msg.arg1, 0
                    )
                    timer.sendMessageDelayed(msgCopy, 1000)
                } else {
                    tvBack.isClickable = true
                    tvBack.setText(String.format(MDKTools.getString("pay_back_game"), ""))
                }
                // Returning false lets the Handler's own handleMessage run as well, which does
                // nothing by default.
                return false
            }
        }
    )
}
