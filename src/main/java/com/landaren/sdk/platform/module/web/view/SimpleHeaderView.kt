/*
 * Builds a title bar in code, with a back button on the left, a centered title and a close button
 * on the right, each as tall as the bar. Button widths are chosen once at construction from the
 * current orientation, and all sizes are design units passed through getPx. Clicks call whatever
 * backListener or closeListener holds at that moment, so hosts can assign them after construction,
 * and setHeader replaces the title text later.
 */
package com.landaRen.sdk.platform.module.web.view

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.view.ViewUtils

class SimpleHeaderView(context: Context, titleName: String) : RelativeLayout(context) {

    var title: TextView? = null

    /**
     * Defaults to a no-op, so a click before a listener is set does nothing.
     */
    var backListener: () -> Unit = {}

    var closeListener: () -> Unit = {}

    init {
        // 返回键
        val backView = ImageView(context)
        // Portrait gives an 82 unit wide tap area and landscape gives 114; the orientation is read
        // only here, so a rotation without recreating the view keeps the old width.
        val backParams = if (isScreenOriatationPortrait(context)) {
            RelativeLayout.LayoutParams(getPx(82), RelativeLayout.LayoutParams.MATCH_PARENT)
        } else {
            RelativeLayout.LayoutParams(getPx(114),RelativeLayout.LayoutParams.MATCH_PARENT)
        }
        backView.layoutParams = backParams
        backView.setImageDrawable(
            DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(context,
                        Icon.getIconPath("sdk/image/mdk/normal/web_back.png"),getPx(34),getPx(34)),
                DrawableUtils.getDrawable(context,
                        Icon.getIconPath("sdk/image/mdk/normal/web_back_pressed.png"),getPx(34),getPx(34))))
        // CENTER_INSIDE keeps the 34 by 34 icon centered in the wider tap area without enlarging
        // it.
        backView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        backView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                backListener()
            }
        })
        // addRule changes the same params object already set on the view, so the rule still
        // applies at layout.
        backParams.addRule(CENTER_VERTICAL)
        addView(backView)
        // 标题
        title = ViewUtils.createTextView(context, getPx(Text.SIZE_26), 0xff333333.toInt(), titleName)
        val titleParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        title?.layoutParams = titleParams
        titleParams.addRule(CENTER_IN_PARENT)
        addView(title)
        // 关闭键
        val closeView = ImageView(context)
        val closeParams =  if (isScreenOriatationPortrait(context)) {
            RelativeLayout.LayoutParams(getPx(92), RelativeLayout.LayoutParams.MATCH_PARENT)
        } else {
            RelativeLayout.LayoutParams(getPx(124),RelativeLayout.LayoutParams.MATCH_PARENT)
        }
        closeView.layoutParams = closeParams
        closeView.setImageDrawable(
            DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(context,
                    Icon.getIconPath("sdk/image/mdk/normal/web_close.png"),getPx(34),getPx(34)),
                DrawableUtils.getDrawable(context,
                    Icon.getIconPath("sdk/image/mdk/normal/web_close_pressed.png"),getPx(34),getPx(34))))
        closeView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // Right alignment pins the close button to the far edge while the title stays centered
        // across the whole bar.
        closeParams.addRule(ALIGN_PARENT_RIGHT)
        closeParams.addRule(CENTER_VERTICAL)
        closeView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                closeListener()
            }
        })
        addView(closeView)
    }

    fun setHeader(header: String) {
        title?.text = header
    }

    private fun getPx(px: Int): Int {
        return ScreenUtils.getDesignPx(context, px)
    }

    private fun isScreenOriatationPortrait(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

}
