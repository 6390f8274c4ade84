/*
 * Builds the account-selection login card: a SelectView showing the chosen account, a main button
 * that enters the game, and a tappable link for switching to another account. The constructor
 * passes account, lastLoginTime and icon to SimpleLayout as extra arguments, and getContentView
 * reads its first three exts as those strings for the initial SelectView. Click handlers call the
 * login and otherLogin properties at click time, so their setters work before or after the view is
 * built, while changeRightIcon, setRightClickListener and update act only once selectView exists.
 */
package com.landaRen.sdk.platform.module.login.view

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SelectView
import com.landaRen.sdk.platform.common.view.SimpleLayout
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils

class SelectLayout(
    context: Context,
    private val account: String,
    private val lastLoginTime: String,
    private val icon: String
) :
    SimpleLayout(
        context, false,
        ScreenUtils.getDesignPx(context, 444f), ScreenUtils.getDesignPx(
            context, 530f
        ), account, lastLoginTime, icon
    ) {
    var selectView: SelectView? = null
    /**
     * Both default to a no-op, so a click before a listener is set does nothing.
     */
    var otherLogin: () -> Unit = {}
    var login: () -> Unit = {}

    override fun getContentView(vararg exts: Any?): View {
        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL
        val linearLayoutLP =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        linearLayoutLP.leftMargin = getPx(40)
        linearLayoutLP.rightMargin = getPx(40)
        linearLayoutLP.topMargin = getPx(30)
        linearLayout.layoutParams = linearLayoutLP
        // Each of the first three exts must be a String; a missing or differently typed entry
        // throws here.
        selectView = SelectView(
            this@SelectLayout.context,
            exts[0] as String, exts[1] as String, exts[2] as String,
            Icon.getIconPath("sdk/image/mdk/normal/select_down.png")
        )
        // Fixed width rather than MATCH_PARENT, centered horizontally inside the margined column.
        val layoutParams = LinearLayout.LayoutParams(
            getPx(540), LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        selectView?.layoutParams = layoutParams
        linearLayout.addView(selectView)

        val btLogin = MainStyleButton(context).apply {
            val params = LinearLayout.LayoutParams(
                getPx(540), ScreenUtils.getDesignPx(context, 78f)
            )
            params.topMargin = getPx(40)
            params.gravity = Gravity.CENTER_HORIZONTAL
            setOnClickListener {
                login()
            }
            this.layoutParams = params
        }
        btLogin.text = MDKTools.getString("enter_game")

        linearLayout.addView(btLogin)

        // 添加其他登录方式
        val textView = TextView(context).apply {
            setPadding(getPx(20), getPx(20), getPx(20), getPx(20))
            val p = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            p.setMargins(0, getPx(20), 0, 0)
            this.layoutParams = p
            // Setting gravity after assigning the params still applies, because the same params
            // object is attached to the view.
            p.gravity = Gravity.CENTER_HORIZONTAL
            text = MDKTools.getString("another_account")
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())
            setTextColor(-0xff3c01)
            setOnClickListener {
                otherLogin()
            }
        }
        linearLayout.addView(
            textView
        )

        // Looked up under this class's full name; a non-empty otherLoginColor overrides the fixed
        // default color set above.
        val functionResource = MDKConfig.getInstance().getCurrentGameResource(this::class.java.name)
        functionResource["otherLoginColor"]?.let {
            if (!TextUtils.isEmpty(it)) {
                textView.setTextColor(StringUtils.str2Hex(it).toInt())
            }
        }
        return linearLayout
    }

    fun changeRightIcon(icon: String) {
        selectView?.changeRightIcon(icon)
    }

    fun setRightClickListener(listener: (View?) -> Unit) {
        selectView?.setOnClickListener(listener)
    }

    fun setOtherLoginListener(listener: () -> Unit) {
        otherLogin = listener
    }

    fun setLoginListener(listener: () -> Unit) {
        login = listener
    }

    /**
     * Same width given to the SelectView and the login button.
     */
    fun getSelectWidth(): Int {
        return getPx(540)
    }

    /**
     * A null account sets all three fields to empty strings rather than keeping the previous
     * content.
     */
    fun update(account: Account?) {
        selectView?.setContent(
            account?.getTipsAccount(true) ?: "",
            account?.getLoginNotice() ?: "",
            account?.getIcon() ?: ""
        )
    }
}
