/*
 * Template for the agreement dialog: create() stacks the four parts the subclass builds (logo,
 * content, agreement check, buttons) on a rounded white card. Every size passes through the
 * subclass's getWidthPx. The shared helpers give subclasses the protocol page, tab switching, icon
 * paths and the unchecked-box toast. The fields carry the activity's input and the views that
 * changeState works on.
 */
package com.landaRen.sdk.userpermission.internal.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import com.landaRen.sdk.userpermission.internal.utils.UPTools
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.ToastUtils

/**
 * Builds the agreement dialog: logo, the two protocol tabs over their page, the "I have read"
 * check and the refuse/agree buttons. Subclasses lay the parts out for one orientation and scale
 * every size through [getWidthPx]; the activity sets the fields below before [create].
 */
abstract class BaseUACreater {

    /** Told of the user's answer. */
    interface Listener {
        fun onAccept()

        fun onRefuse()
    }

    /** The dialog's size in pixels; the subclass scales by one of them. */
    var width = 0
    var height = 0

    /** The game type the screen was opened for (UserAgreementHandler.type). */
    var type: String? = null

    /** HTML of the user agreement and of the privacy policy (none: no privacy tab). */
    var userPermissionStr: String = ""
    var privacyStr: String? = null

    /** The protocol changed in a major version since the user last answered. */
    var isUpdate = false

    /** Confirm-only mode: the agree button reads "ensure". */
    var onlyAccept = false

    var listener: Listener? = null

    /** The two tabs and the page that shows the selected one. */
    var permission: TextView? = null
    var privacy: TextView? = null
    var show: WebView? = null

    /**
     * Reading it before a subclass assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var selectedUaView: SelectedUAView

    /** A size given in the subclass's design units, in pixels. */
    abstract fun getWidthPx(designPx: Int): Float

    abstract fun createLogo(context: Context): View

    abstract fun createShowContent(context: Context): View

    abstract fun createAgreementView(context: Context): View

    abstract fun createBottom(context: Context): View

    /** The whole dialog, on a white rounded card. */
    fun create(context: Context): View {
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        // toInt truncates: 30 units at a scale of 1.25 become 37 px, not 38.
        val padding = getWidthPx(40).toInt()
        root.setPadding(padding, getWidthPx(30).toInt(), padding, getWidthPx(30).toInt())
        root.background = RoundCorner(Color.WHITE, getWidthPx(16).toInt())
        // The parts are added top to bottom in exactly this order, each factory called once per
        // create.
        root.addView(createLogo(context))
        root.addView(createShowContent(context))
        root.addView(createAgreementView(context))
        root.addView(createBottom(context))
        return root
    }

    /**
     * For example getIconPath("btn_check.png") gives "sdk/image/ua/normal/btn_check.png".
     */
    fun getIconPath(name: String): String = ICON_PATH + name

    /** The game's image when it ships one, else the built-in fallback. */
    fun getDrawable(image: Drawable?, fallback: Drawable?): Drawable? = image ?: fallback

    /**
     * The page that shows a protocol: it fills the rest of the content block, sideMargin design
     * units in from either side, and follows links inside itself.
     */
    fun getWebView(context: Context, sideMargin: Int = 0): WebView {
        val webView = WebView(context)
        webView.setBackgroundColor(Color.TRANSPARENT)
        // A bare WebViewClient is what keeps clicked links inside this view instead of handing
        // them to a browser.
        webView.webViewClient = WebViewClient()
        // Height 0 with weight 1 makes the LinearLayout give this view whatever height its
        // siblings leave.
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
        params.weight = 1f
        // The default of 0 puts the page edge to edge.
        val margin = getWidthPx(sideMargin).toInt()
        params.setMargins(margin, 0, margin, 0)
        webView.layoutParams = params
        return webView
    }

    /** Marks selected as the chosen tab, other as not, and shows the selected tab's protocol. */
    fun changeState(context: Context, selected: TextView, other: TextView?) {
        selected.setTextColor(SELECTED_COLOR)
        // The tab gets the btn_check.png image, or a flat fill with square corners when
        // DrawableUtils gives null.
        selected.setBackgroundDrawable(
            getDrawable(DrawableUtils.getDrawable(context, getIconPath("btn_check.png")), RoundCorner(-0xe0e0f, 0))
        )
        other?.setTextColor(NORMAL_COLOR)
        other?.setBackgroundDrawable(null)
        // The choice is by identity: only the exact privacy TextView shows privacyStr, any other
        // tab shows the user agreement, and a null privacyStr loads an empty page.
        val html = if (selected === privacy) privacyStr else userPermissionStr
        // Loaded with no base URL; when show is null the tab colours still change but nothing is
        // loaded.
        show?.loadDataWithBaseURL(null, html ?: "", "text/html", "UTF-8", null)
    }

    /** Agree was tapped before the "I have read" box was checked. */
    fun showDisagreementToast(context: Context) {
        // A key missing from the text table makes the toast show the key itself, through
        // UPTools.getString.
        ToastUtils.show(context, UPTools.getString("read_user_agreement_first"))
    }

    companion object {
        private const val ICON_PATH = "sdk/image/ua/normal/"
        const val SELECTED_COLOR = -0x99999a
        const val NORMAL_COLOR = -0xcccccd
    }
}
