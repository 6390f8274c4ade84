/*
 * A single styled TextView; all its sizes come from the creater's getWidthPx, so it scales with
 * the rest of the dialog.
 */
package com.landaRen.sdk.userpermission.internal.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import com.landaRen.sdk.userpermission.internal.utils.UPTools

/**
 * The notice line above the protocol when it changed since the user last accepted it, sized by
 * the creater that lays out the dialog.
 *
 * @param type the game type the screen was opened for; the notice reads the same for every type.
 */
class VoiceView(context: Context, type: String, creater: BaseUACreater) : TextView(context) {

    init {
        // A key missing from the text table shows as the key itself.
        text = UPTools.getString("ua_update_notice")
        setTextColor(-0x7fe2)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, creater.getWidthPx(26))
        gravity = Gravity.CENTER_VERTICAL
        // 24 design units left and right, 8 above and below, each truncated to whole pixels.
        val padding = creater.getWidthPx(24).toInt()
        setPadding(padding, creater.getWidthPx(8).toInt(), padding, creater.getWidthPx(8).toInt())
    }
}
