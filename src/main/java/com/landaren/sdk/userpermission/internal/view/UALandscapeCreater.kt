/*
 * Builds, in code, the landscape layout of a user-agreement screen: a logo row, a content panel
 * with tabs above an HTML WebView, an agreement selector, and a refuse/accept button row. Every
 * size goes through getWidthPx, so the whole layout scales with height. The builders fill shared
 * base-class fields (permission, privacy, show, selectedUaView), and click handlers read those
 * fields later. Tab clicks go to changeState, and button clicks report to listener.
 * createAgreementView must have set selectedUaView before the accept button can be clicked,
 * because that click reads it.
 */
package com.landaRen.sdk.userpermission.internal.view

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.landaRen.sdk.userpermission.internal.UserAgreementHandler
import com.landaRen.sdk.userpermission.internal.constants.H
import com.landaRen.sdk.userpermission.internal.utils.UPTools
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.StringUtils

/**
 * Landscape builder. Unlike the portrait builder, it sizes against height and wraps each bottom
 * button in its own half-width RelativeLayout.
 */
class UALandscapeCreater : BaseUACreater() {

    /**
     * Sizes are scaled against a 671-unit reference height. With
     * height 1342, getWidthPx(128) is 256; with height 671, values pass through unchanged.
     */
    override fun getWidthPx(designPx: Int): Float {
        // Only height is used here, so a wider landscape screen with the same height gets the same
        // sizes. For example, getWidthPx(397) for the panel gives 397 at height 671.
        return (height * designPx / 671).toFloat()
    }

    /*
     * 创建logo控件，UP logo
     */
    override fun createLogo(context: Context): View {
        val logoLayout = RelativeLayout(context)
        logoLayout.layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val upLogo = ImageView(context)
        // RelativeLayout rules refer to views by id. The dev tag below anchors to this id 1, so
        // changing it would detach the tag from the logo.
        upLogo.id = 1
        val logoParams = RelativeLayout.LayoutParams(
            getWidthPx(128).toInt(),
            getWidthPx(45).toInt()
        )
        logoParams.bottomMargin = getWidthPx(23).toInt()
        upLogo.setImageDrawable(DrawableUtils.getDrawable(
            context,
            getIconPath("logo.png"),
            getWidthPx(128),
            getWidthPx(45)
        ))
        logoParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        upLogo.layoutParams = logoParams

        // 添加标签
        if (H.isDev()) {
            val tag = TextView(context)
            tag.setTextColor(Color.LTGRAY)
            val tagParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            tag.setPadding(0, 0, getWidthPx(10).toInt(), 0)
            // Places the tag to the right of the view with id 1, which is the centred logo.
            // RelativeLayout resolves this even though the tag is added before the logo.
            tagParams.addRule(RelativeLayout.RIGHT_OF, 1)
            tag.layoutParams = tagParams

            // The label text is picked by H.isOS().
            tag.text = if (H.isOS()) "海外测试" else "国内测试"

            logoLayout.addView(tag)
        }

        logoLayout.addView(upLogo)

        return logoLayout
    }

    /**
     * 创建展示内容控件，用户隐私列表、用户协议列表
     */
    override fun createShowContent(context: Context): View {
        val showLayout = LinearLayout(context)
        showLayout.orientation = LinearLayout.VERTICAL

        //设置背景
        val drawable = DrawableUtils.getNineDrawable(context, getIconPath("content_bg.9.png"))
        showLayout.setBackgroundDrawable(
            getDrawable(
                drawable,
                RoundCorner(-0x60607, 0)
            )
        )
        // The panel has a fixed height of 397 units, and the tab strip, the optional voice view
        // and the WebView all have to share it.
        showLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getWidthPx(397).toInt())

        //用户头部
        val typeParent = LinearLayout(context)
        typeParent.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getWidthPx(89).toInt())
        // The permission tab goes into the shared base field and starts in SELECTED_COLOR, while
        // the privacy tab starts in NORMAL_COLOR. changeState receives these views later, so they
        // must stay the same instances.
        permission = TextView(context)
        permission!!.text = UPTools.getString("user_agreement")
        permission!!.setTextColor(SELECTED_COLOR)
        permission!!.gravity = Gravity.CENTER
        permission!!.setBackgroundDrawable(
            getDrawable(
                DrawableUtils.getDrawable(context, getIconPath("btn_check.png")),
                RoundCorner(-0xe0e0f, 0)
            )
        )
        // MATCH_PARENT width with weight 1 splits the strip evenly when both tabs exist. When only
        // this tab exists, it takes the full width.
        val typeParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        typeParams.weight = 1f
        typeParams.bottomMargin = getWidthPx(16).toInt()
        permission!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, getWidthPx(32))
        permission!!.layoutParams = typeParams

        permission!!.setOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                // Passes the clicked tab first and the other tab second. privacy is passed without
                // !!, so it can be null when no privacy text was supplied.
                changeState(context, permission!!, privacy);
            }
        })
        typeParent.addView(permission)
        // The privacy tab is built only when privacyStr is non-empty. TextUtils.isEmpty also
        // treats null as empty.
        if (!TextUtils.isEmpty(privacyStr)) {
            privacy = TextView(context)
            privacy!!.text = UPTools.getString("privacy")
            privacy!!.setTextColor(NORMAL_COLOR)
            privacy!!.gravity = Gravity.CENTER
            val privacyParams =  LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            privacyParams.weight = 1f
            privacyParams.bottomMargin = getWidthPx(16).toInt()
            privacy!!.layoutParams = privacyParams
            privacy!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, getWidthPx(32))
            privacy!!.setOnClickListener(object :View.OnClickListener {
                override fun onClick(v: View?) {
                    // permission!! holds here because permission is assigned unconditionally
                    // before this branch runs.
                    changeState(context, privacy!!, permission!!);
                }
            } )

            typeParent.addView(privacy)
        }
        showLayout.addView(typeParent)

        // 语音控件
        if (isUpdate && !UserAgreementHandler.instance.isFirst) {
            val voiceView = VoiceView(context, type!!, this)
            voiceView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            showLayout.addView(voiceView)
        }

        //WebView
        show = getWebView(context, 75)
        show?.setId(10)
        // Loads userPermissionStr as an inline HTML string. With a null base URL, the WebView
        // treats the page as coming from about:blank.
        show?.loadDataWithBaseURL(null, userPermissionStr, "text/html", "UTF-8", null)
        showLayout.addView(show)
        return showLayout
    }

    /**
     * 创建底部同意、拒绝按钮
     */
    override fun createBottom(context: Context): View {
        val bottomLayout = LinearLayout(context)
        // The row is 80 units tall with a 17-unit gap above it. Its two children share the width
        // by weight.
        val parentParams =  LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getWidthPx(80).toInt())
        parentParams.setMargins(0, getWidthPx(17).toInt(), 0, 0)
        bottomLayout.layoutParams = parentParams

        // 拒绝
        val refuseParent = RelativeLayout(context)
        val refuseParentParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        refuseParentParams.setMargins(0, 0, getWidthPx(20).toInt(), 0)
        refuseParentParams.weight = 1f
        refuseParent.layoutParams = refuseParentParams
        bottomLayout.addView(refuseParent)

        val refuseBtn = Button(context)
        // The 300-unit button is right-aligned in its half, and the accept button is left-aligned
        // with a 20-unit margin. With both visible, the buttons sit near the centre, about 40
        // units apart.
        val refuseBtnParams =
            RelativeLayout.LayoutParams(getWidthPx(300).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)

        // From API 21 on, Button has a default press elevation animation. Clearing it keeps the
        // custom backgrounds flat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            refuseBtn.stateListAnimator = null
        }
        refuseBtn.layoutParams = refuseBtnParams
        // The rule is added after the params are attached. It still applies because it mutates the
        // same params object before layout.
        refuseBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        refuseBtn.text = UPTools.getString("refuse")
        refuseBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onRefuse()
            }
        })

        // gameResource supplies optional per-game overrides, such as the button text colours read
        // below.
        val map = UserAgreementHandler.instance.gameResource


        // A non-empty "refuseBottomColor" entry is converted with StringUtils.str2Hex and used as
        // the text colour. A missing or empty entry falls back to the fixed default.
        if (!TextUtils.isEmpty(map["refuseBottomColor"])) {
            refuseBtn.setTextColor(StringUtils.str2Hex(map["refuseBottomColor"])!!.toInt())
        } else {
            refuseBtn.setTextColor(-0xff3c01)
        }
        refuseBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getWidthPx(28))
        refuseBtn.gravity = Gravity.CENTER
        refuseBtn.setBackgroundDrawable(
            getDrawable(
                DrawableUtils.getDrawable(context, getIconPath("btn_refuse.png"), getWidthPx(177), getWidthPx(40)),
                DrawableUtils.getNineDrawable(context, getIconPath("btn_frame.9.png"))
            )
        )

        refuseParent.addView(refuseBtn)


        // 同意
        val agreeParent = RelativeLayout(context)
        val agreeParentParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        agreeParent.layoutParams = agreeParentParams
        // With the refuse half gone, this weight-1 half is the only visible child and fills the
        // whole row.
        agreeParentParams.weight = 1f
        bottomLayout.addView(agreeParent)

        val agreeBtn = Button(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            agreeBtn.stateListAnimator = null
        }
        val agreeBtnParams = RelativeLayout.LayoutParams(getWidthPx(300).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)


        // In the two-button mode, the label is "agree" and a left margin pairs it with the refuse
        // button. In onlyAccept mode, the label switches to "ensure".
        if (!onlyAccept) {
            agreeBtn.text = UPTools.getString("agree")
            agreeBtnParams.setMargins(getWidthPx(20).toInt(), 0, 0, 0)
        } else {
            agreeBtn.text = UPTools.getString("ensure")
            // With onlyAccept, refuse is hidden and the confirm button is centred in the row.
            refuseParent.visibility = View.GONE
            agreeBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        }
        agreeBtn.layoutParams = agreeBtnParams

        agreeBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // onAccept is reported only when selectedUaView.selected() returns false. When it
                // returns true, showDisagreementToast runs instead, and listener is not called.
                if(!selectedUaView.selected()) {
                    listener?.onAccept()
                }else {
                    showDisagreementToast(context)
                }
            }
        })


        // Uses the same override scheme as the refuse colour, keyed by "acceptBottomColor", with
        // white as the default.
        if (!TextUtils.isEmpty(map["acceptBottomColor"])) {
            agreeBtn.setTextColor(StringUtils.str2Hex(map["acceptBottomColor"])!!.toInt())
        } else {
            agreeBtn.setTextColor(Color.WHITE)
        }
        agreeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getWidthPx(28))
        agreeBtn.gravity = Gravity.CENTER
        // The background pairs btn_ensure.png with a selector made from the normal and pressed
        // nine-patches.
        agreeBtn.setBackgroundDrawable(
            getDrawable(
                DrawableUtils.getDrawable(context, getIconPath("btn_ensure.png"), getWidthPx(177), getWidthPx(40)),
                DrawableUtils.newSelector(
                    DrawableUtils.getNineDrawable(context, getIconPath("btn.9.png")),
                    DrawableUtils.getNineDrawable(context, getIconPath("btn_pressed.9.png"))
                )
            )
        )

        agreeParent.addView(agreeBtn)


        return bottomLayout
    }

    override fun createAgreementView(context: Context): View {
        // The selector is kept in selectedUaView for the accept click handler. It reads type!!, so
        // type must be set before this builder runs.
        selectedUaView = SelectedUAView(context, type!!);
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        selectedUaView.layoutParams = layoutParams;
        // The gravity is set after the params are attached and takes effect on the shared object.
        // It centres the selector horizontally, 16 units below the preceding view.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = getWidthPx(16).toInt();
        return selectedUaView;
    }

}
