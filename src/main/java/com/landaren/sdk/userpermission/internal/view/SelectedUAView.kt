/*
 * Builds the check row as an icon and a notice text in a horizontal LinearLayout, sized in design
 * pixels through ScreenUtils. The icon's look comes entirely from a two-state drawable keyed on
 * isSelected. That flag is also the row's only state: the click listener flips it and selected()
 * reads it, so a tap needs nothing else updated.
 */
package com.landaRen.sdk.userpermission.internal.view

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.sdk.userpermission.internal.utils.UPTools
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils

/**
 * The "I have read and accept the User Agreement and the Privacy Policy" check box under the
 * protocol. Like the SDK's other agreement boxes it starts selected, which means "not agreed yet"
 * and shows the box unticked; a tap anywhere on it toggles it.
 *
 * @param type the game type the screen was opened for; the box looks the same for every type.
 */
class SelectedUAView(context: Context, type: String) : LinearLayout(context) {

    private val icon = ImageView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        val size = getPx(36)
        icon.layoutParams = LayoutParams(size, size)
        icon.setImageDrawable(
            DrawableUtils.newSelectedDrawable(
                DrawableUtils.getDrawable(context, ICON_PATH + "selected.png", size, size),
                DrawableUtils.getDrawable(context, ICON_PATH + "unselected.png", size, size)
            )
        )
        addView(icon)

        val text = TextView(context)
        // user_agreement_notice is used as a format filled with the two titles; a format without
        // placeholders ignores them, and a key missing from the table shows up as its own name.
        text.text = String.format(
            UPTools.getString("user_agreement_notice"),
            UPTools.getString("user_agreement_notice_ua"),
            UPTools.getString("user_agreement_notice_privacy")
        )
        text.setTextColor(Color.GRAY)
        // Size in pixels from design units, so the text scales with the screen like the icon.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24).toFloat())
        val textParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        textParams.leftMargin = getPx(10)
        text.layoutParams = textParams
        addView(text)

        icon.isSelected = true
        setOnClickListener { icon.isSelected = !icon.isSelected }
    }

    /** True while the user has not ticked the box. */
    fun selected(): Boolean = icon.isSelected

    private fun getPx(designPx: Int): Int = ScreenUtils.getDesignPx(context, designPx)

    private companion object {
        const val ICON_PATH = "sdk/image/ua/normal/"
    }
}
