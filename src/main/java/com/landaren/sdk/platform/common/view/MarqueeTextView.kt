package com.landaRen.sdk.platform.common.view

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView

class MarqueeTextView(context:Context) : TextView(context) {

    init {
        isFocusable = true
        isFocusableInTouchMode = true
        // The marquee scrolls only a single line.
        isSingleLine = true
        // Scroll the text only when it does not fit; otherwise align it to the right
        post {
            val content =text.toString()
            if (paint.measureText(content) > width - paddingLeft - paddingRight){
                requestFocus()
                ellipsize = TextUtils.TruncateAt.MARQUEE
                // -1 repeats forever; the marquee only scrolls while focused.
                marqueeRepeatLimit = -1
            }else{
                gravity = Gravity.RIGHT
            }
        }
    }
}
