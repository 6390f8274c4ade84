/*
 * Builds the "Common.Alert" screen in code: a centred card of fixed design width holding a close
 * row, the notice, an optional check box and the confirm button, then applies the SDK font if one
 * is set. Each view takes its text and visibility from the element of the same name under
 * "Common.Alert", looked up once while the screen is built. Clicks and check changes go back as
 * invocations with a JSON argument. All sizes are design pixels converted by
 * ScreenUtils.getDesignPx.
 */
package com.torvinor.module.platform.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.module.login.view.BaseInterfaceActivity
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.plugin.ui.ComboElement
import com.torvinor.module.platform.constants.Icon
import com.torvinor.support.base.Text
import org.json.JSONObject

/**
 * The SDK's screen for "Common.Alert" (a model run in SdkActivity): a card with the notice, an
 * optional close button, an optional check box and the confirm button, each from its element.
 * The buttons and the check box fire their elements' invocations; back goes to the UI's event.
 */
class AlertActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseInterfaceActivity(ALERT, sdkActivity) {

    init {
        val root = RelativeLayout(sdkActivity)
        root.addView(card(sdkActivity))
        sdkActivity.setContentView(root)
        // The font is applied after the whole card is in place, so every text view in it gets the
        // font. A failure is only logged, and the alert then shows with the default font.
        val font = HttpUtils.fontsPath
        if (!TextUtils.isEmpty(font)) {
            try {
                Tools.applyFont(root, font, Tools.createTypeface(sdkActivity, font))
            } catch (e: Exception) {
                Log.d("combo", "alert font not applied: ${e.message}")
            }
        }
    }

    private fun card(context: Context): LinearLayout {
        val card = LinearLayout(context)
        card.orientation = LinearLayout.VERTICAL
        card.setPadding(px(context, 30), 0, px(context, 30), px(context, 40))
        // 560 design px wide, as tall as its content, and centred on the screen.
        val params = RelativeLayout.LayoutParams(px(context, 560), RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        card.layoutParams = params
        // Falls back to a plain white rounded corner when the art set has no nine-patch
        // background.
        card.background = DrawableUtils.getNineDrawable(context, BG_TWO)
            ?: RoundCorner(Color.WHITE, px(context, 4))

        // The row is added even when the close button is hidden, so the notice keeps the same top
        // spacing.
        card.addView(closeRow(context, element("CloseButton")))

        val notice = TextView(context)
        notice.gravity = Gravity.CENTER
        notice.setTextColor(0xFF333333.toInt())
        // COMPLEX_UNIT_PX takes the already converted pixel size, so the text scales with the
        // design size and not with the system font setting.
        notice.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(context, Text.SIZE_26).toFloat())
        notice.text = element("Notice").text
        card.addView(notice, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT))

        val checkBoxElement = element("CheckBox")
        // A hidden check box is left out of the layout altogether.
        if (checkBoxElement.visible) {
            card.addView(checkBox(context, checkBoxElement))
        }

        val confirmElement = element("ConfirmButton")
        val confirm = Button(context)
        confirm.text = confirmElement.text
        confirm.setTextColor(Color.WHITE)
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(context, Text.SIZE_28).toFloat())
        confirm.background = DrawableUtils.newSelector(
            DrawableUtils.getNineDrawable(context, BTN), DrawableUtils.getNineDrawable(context, BTN_PRESSED))
        // Passes an empty JSON object and null; the element's invocation decides what the click
        // does.
        confirm.setOnClickListener { confirmElement.invocation(JSONObject(), null) }
        val confirmParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px(context, 78))
        confirmParams.topMargin = px(context, 40)
        card.addView(confirm, confirmParams)
        return card
    }

    private fun closeRow(context: Context, closeElement: ComboElement): RelativeLayout {
        val row = RelativeLayout(context)
        row.minimumHeight = px(context, 40)
        // A hidden close button leaves an empty 40 design px row with no click target.
        if (!closeElement.visible) {
            return row
        }
        // The touch area is 64 design px around a 24 px image.
        val close = RelativeLayout(context)
        val closeParams = RelativeLayout.LayoutParams(px(context, 64), px(context, 64))
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        close.layoutParams = closeParams
        val image = ImageView(context)
        image.setImageDrawable(DrawableUtils.getDrawable(context, CLOSE, px(context, 24), px(context, 24)))
        val imageParams = RelativeLayout.LayoutParams(px(context, 24), px(context, 24))
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        close.addView(image, imageParams)
        close.setOnClickListener { closeElement.invocation(JSONObject(), null) }
        row.addView(close)
        return row
    }

    private fun checkBox(context: Context, element: ComboElement): CheckBox {
        val box = CheckBox(context)
        box.text = element.text
        box.isChecked = element.isChecked
        box.setTextColor(0xFF999999.toInt())
        box.setTextSize(TypedValue.COMPLEX_UNIT_PX, px(context, Text.SIZE_26).toFloat())
        val states = StateListDrawable()
        DrawableUtils.getDrawable(context, NO_DISTURB_SELECTED, px(context, 32), px(context, 32))?.let {
            // The checked state must be added before the empty state set, because
            // StateListDrawable uses the first matching entry and an empty set matches every
            // state. A missing image leaves its state out.
            states.addState(intArrayOf(android.R.attr.state_checked), it)
        }
        DrawableUtils.getDrawable(context, NO_DISTURB, px(context, 32), px(context, 32))?.let {
            states.addState(intArrayOf(), it)
        }
        box.buttonDrawable = states
        // Set after isChecked, so the initial state taken from the element is not reported. Each
        // toggle sends {"checked": true} or {"checked": false}.
        box.setOnCheckedChangeListener { _, checked ->
            element.invocation(JSONObject().put("checked", checked), null)
        }
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER_HORIZONTAL
        params.topMargin = px(context, 30)
        box.layoutParams = params
        return box
    }

    /**
     * Example: "Notice" is looked up as "Common.Alert.Notice". The model must define all four
     * elements, since !! throws if one is missing.
     */
    private fun element(name: String): ComboElement = findElementById("$ALERT.$name")!!

    private fun px(context: Context, designPx: Int): Int = ScreenUtils.getDesignPx(context, designPx)

    companion object {
        private const val ALERT = "Common.Alert"
        // These getters resolve the icon path on each use instead of once when the companion is
        // initialised.
        private val BG_TWO get() = Icon.getIcon(Icon.BG_TWO)
        private val BTN get() = Icon.getIcon(Icon.BTN)
        private val BTN_PRESSED get() = Icon.getIcon(Icon.BTN_PRESSED)
        private val CLOSE get() = Icon.getIcon(Icon.CLOSE)
        private val NO_DISTURB get() = Icon.getIcon(Icon.BASE + "popimage_no_disturb_normal.png")
        private val NO_DISTURB_SELECTED get() = Icon.getIcon(Icon.BASE + "popimage_no_disturb_selected.png")
    }
}
