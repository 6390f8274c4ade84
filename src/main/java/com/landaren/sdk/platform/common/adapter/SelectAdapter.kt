/*
 * Lists saved accounts in a RecyclerView, followed by one footer row that switches to another
 * login. The item count is the data size plus one, so null or empty data shows only the footer.
 * getItemViewType marks the index equal to the data size as FOOT. onCreateViewHolder builds either
 * a SelectView row or a styled TextView from createOtherLogin. onBindViewHolder wires the clicks:
 * account rows call listener or deleteListener, and the footer starts phone or account login and
 * then finishes the hosting activity.
 */
package com.landaRen.sdk.platform.common.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.SelectView
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools

/**
 * context must be an SdkActivity, because the footer click casts it to one in order to finish it.
 */
class SelectAdapter(private val context: Context, private val data: List<Account>?, private val listener: (Account) -> Unit, private val deleteListener: (Int, Account) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val NORMAL = 1
        const val FOOT = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == NORMAL) {
            val view = SelectView(context)
            SelectViewHolder(view)
        } else {
            OtherSelectViewHolder(createOtherLogin())
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The last row is always the "other account" footer
        if (position == (data?.size ?: 0)) {
            return FOOT
        }
        return NORMAL
    }

    /**
     * Three accounts give four rows: positions 0 to 2 are accounts and position 3 is the footer.
     */
    override fun getItemCount(): Int = (data?.size?: 0) + 1

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SelectViewHolder) {
            // Only positions below the data size produce a SelectViewHolder, and such positions
            // exist only when data is non-null, so the assertion holds here.
            val item = data!![position]
            holder.view.setOnClickListener { listener(data[position]) }
            // deleteListener gets the position captured at bind time together with its item, so
            // the caller can remove that row.
            holder.view.setRightClickListener { deleteListener(position, item) }
            holder.view.setContent(item.getTipsAccount(true), item.loginNotice, item.icon)
        } else if (holder is OtherSelectViewHolder) {
            holder.view.text = MDKTools.getString("another_account")
            holder.view.setOnClickListener {
                val config = MDKConfig.getInstance()
                // The init config decides which login screen the footer opens; both calls are
                // given null.
                if (config.getInitConfig().isNormal) {
                    LoginManager.getInstance().phoneLogin(null)
                } else {
                    LoginManager.getInstance().accountLogin(null)
                }
                (context as SdkActivity).finish()
            }
        }
    }

    private fun createOtherLogin(): TextView {
        return TextView(context).apply {
            // Height is 82 design units, scaled to the screen by ScreenUtils.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 82F))
            val background = DrawableUtils.getNineDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/select_bg.9.png"))
            // Uses the nine-patch asset when it loads; otherwise falls back to a white
            // rounded-corner drawable with a 1-unit grey border.
            if (null != background) {
                setBackgroundDrawable(background)
            } else {
                setBackgroundDrawable(
                    RoundCorner(
                        context,
                        Color.WHITE,
                        0,
                        ScreenUtils.getDesignPx(context, 1F),
                        0xffe6e6e6.toInt()
                    )
                )
            }
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, Text.SIZE_22).toFloat())
            // Default footer text colour; a game style set below can override it.
            setTextColor(0xff00c3ff.toInt())
            // A font that fails to load is only logged, and the view keeps the default typeface.
            try {
                val typeFace = Tools.createTypeface(context, MDKConfig.getInstance().getFontsPath())
                Tools.applyFont(this, MDKConfig.getInstance().getFontsPath(), typeFace)
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
            // The style lookup is keyed by this adapter's class name; a non-empty otherLoginColor
            // replaces the default text colour.
            val style = MDKConfig.getInstance().getCurrentGameResource(this@SelectAdapter::class.java.getName())
            if (!TextUtils.isEmpty(style["otherLoginColor"])) {
                setTextColor(StringUtils.str2Hex(style["otherLoginColor"]).toInt())
            }
        }
    }

    class SelectViewHolder(val view: SelectView) : RecyclerView.ViewHolder(view)

    class OtherSelectViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)
}
