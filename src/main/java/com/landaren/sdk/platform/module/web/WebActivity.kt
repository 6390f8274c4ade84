/*
 * The constructor reads and strips this screen's own extras, builds a header over a WebView with
 * JavaScript enabled, picks a web client by page type, and loads the URL. Every client callback
 * that ends the page goes through closePage, which first lets reportClosed tell BindManager of a
 * failure when a bind page closes without a result. bindReported limits each page to one report,
 * either that failure or a success. Back first tries the page's history and then hands over to the
 * SDK screen, and the WebView is released on destroy.
 */
package com.landaRen.sdk.platform.module.web

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import com.torvinor.module.platform.CallbackManager
import com.torvinor.module.platform.TokenInvalidAction
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.LogoutCallback
import com.landaRen.sdk.platform.callback.UnRegisterCallback
import com.landaRen.sdk.platform.common.utils.DBManager
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.module.BaseActivity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.sdk.platform.module.logout.LogoutManager
import com.landaRen.sdk.platform.module.realname.modify.SafetyVerifyManager
import com.landaRen.sdk.platform.module.unregister.UnRegisterManager
import com.landaRen.sdk.platform.module.web.view.SimpleHeaderView
import com.landaRen.sdk.platform.module.web.webclient.BaseWebClient
import com.landaRen.sdk.platform.module.web.webclient.BindWebClient
import com.landaRen.sdk.platform.module.web.webclient.ForgetPwdWebClient
import com.landaRen.sdk.platform.module.web.webclient.UserCenterWebClient
import com.landaRen.sdk.platform.module.web.webclient.VerifyWebClient
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.view.WebViewManager
import com.landaren.combo.support.ToastUtils

/**
 * The web page screen that WebManager opens: a header (title, back, close) above a WebView. The
 * page type picks the client that answers the page's uniwebview:// messages:
 * 1 account pages opened from login (register, forgot password, help) and 4 forgot password
 * inside an SDK flow -> ForgetPwdWebClient; 2 user centre and plain pages -> UserCenterWebClient;
 * 6 bind pages -> BindWebClient; 7 verification pages -> VerifyWebClient.
 */
class WebActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity, intent) {

    companion object {
        const val KEY_URL = "web_url"
        const val KEY_TITLE = "web_title"
        const val KEY_TYPE = "web_type"

        const val TYPE_ACCOUNT = 1
        const val TYPE_USER_CENTER = 2
        const val TYPE_FORGET_PWD = 4
        const val TYPE_BIND = 6
        const val TYPE_VERIFY = 7

        private const val LOGOUT_NOTIFY = "login_notify_logout"
    }

    /**
     * Any value other than 2, 6 or 7, including 1, 4 and unknown numbers, gets the forgot-password
     * client, and a missing extra means the user centre.
     */
    private val type: Int
    private var webView: WebView? = null

    /** A bind page has told its result; closing it then reports nothing more. */
    private var bindReported = false

    init {
        // The page's own keys leave the intent here, so that only the caller's data goes back to
        // the back model.
        val url = intent.getStringExtra(KEY_URL)
        val title = intent.getStringExtra(KEY_TITLE) ?: ""
        type = intent.getIntExtra(KEY_TYPE, TYPE_USER_CENTER)
        intent.removeExtra(KEY_URL)
        intent.removeExtra(KEY_TITLE)
        intent.removeExtra(KEY_TYPE)

        val root = LinearLayout(sdkActivity)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(0xffffffff.toInt())
        val header = SimpleHeaderView(sdkActivity, title)
        header.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ScreenUtils.getDesignPx(sdkActivity, 92)
        )
        // The header's back arrow walks back through the page history first, and only when none is
        // left does the SDK screen itself go back.
        header.backListener = {
            if (!interceptBackPressed()) {
                sdkActivity.onCodeBackPressed()
            }
        }
        // The close button always finishes the screen without going to the back model, whatever
        // history the page has.
        header.closeListener = { closePage() }
        root.addView(header)

        val view = createWebView(sdkActivity)
        // When no page can be shown, a toast appears and the screen finishes with no content view
        // set. webView stays null, and interceptBackPressed and onDestroy both handle that.
        if (view == null) {
            ToastUtils.show(MDKTools.getString("http_unknow_host"))
            sdkActivity.finish()
        } else {
            webView = view
            view.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f)
            val client = createClient()
            client.subscriber = object : BaseWebClient.LoadUrlSubscriber {
                override fun updateTitle(title: String?) {
                    // An empty page title keeps the title taken from the intent.
                    if (!TextUtils.isEmpty(title)) {
                        header.setHeader(title!!)
                    }
                }

                override fun finish(url: String?) {
                    // Nothing waits for the page to finish loading.
                }

                override fun onError() {
                    ToastUtils.show(MDKTools.getString("http_unknow_host"))
                }
            }
            view.webViewClient = client
            root.addView(view)
            sdkActivity.setContentView(root)
            LogUtils.d("web page type $type: $url")
            // WebManager never opens this screen without a URL, and the fallback only keeps
            // loadUrl's argument non-null.
            view.loadUrl(url ?: "")
        }
    }

    /** Null when this device cannot make a WebView (no WebView package installed). */
    @SuppressLint("SetJavaScriptEnabled")
    private fun createWebView(sdkActivity: SdkActivity): WebView? {
        val view = try {
            WebView(sdkActivity)
        } catch (e: RuntimeException) {
            LogUtils.w("no WebView on this device", e)
            return null
        }
        // Pages run scripts and use DOM storage, which the default WebView settings turn off.
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        return view
    }

    private fun createClient(): BaseWebClient = when (type) {
        TYPE_USER_CENTER -> userCenterClient()
        TYPE_BIND -> bindClient()
        TYPE_VERIFY -> verifyClient()
        else -> forgetPwdClient()
    }

    private fun userCenterClient() = object : UserCenterWebClient() {
        // Switch account: the SDK logs out and the game is told to log in again.
        override fun logout() {
            // The page closes before the logout starts, and a failed logout is only logged, with
            // the page already gone.
            closePage()
            LogoutManager.getInstance().logout(object : LogoutCallback {
                override fun onSuccess() {
                    CallbackManager.instance.callNotifyResult(LOGOUT_NOTIFY, 0, "switch account")
                }

                override fun onFailed(msg: String?) {
                    LogUtils.w("switch account failed: $msg")
                }
            })
        }

        // The password was changed; the page hands over the account's new token.
        override fun changePwd(token: String?) {
            // Nothing is saved when there is no current account or the token is empty. The account
            // returned by saveOrUpdate becomes the current account.
            val account = MDKConfig.getInstance().currentAccount ?: return
            if (TextUtils.isEmpty(token)) {
                return
            }
            account.token = token
            MDKConfig.getInstance().currentAccount = DBManager.getInstance().saveOrUpdate(account)
        }

        // The account was deleted: it leaves this device and the game is told to log in again.
        override fun unRegister() {
            // Only success is handled here: the page closes, the current account is cleared, and
            // the game gets the same code 0 logout notice as for a switch of account.
            UnRegisterManager.unRegister(object : UnRegisterCallback {
                override fun onSuccess() {
                    closePage()
                    MDKConfig.getInstance().clearCurrentAccount()
                    CallbackManager.instance.callNotifyResult(LOGOUT_NOTIFY, 0, "account deleted")
                }
            })
        }

        // A guest binds a phone; with no bind callback, BindManager reports the result to the
        // user centre callback.
        override fun bind() {
            BindManager.instance.guestBindPhone(null)
        }

        override fun tokenInvalid(message: String) {
            // The last argument closes the page, and tokenError does the same with no message.
            TokenInvalidAction.invoke(mSdkActivity, message) { closePage() }
        }

        override fun tokenError() {
            TokenInvalidAction.invoke(mSdkActivity, null) { closePage() }
        }
    }

    private fun bindClient() = object : BindWebClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // A message URL (URL_KEY prefix) whose authority is "close" ends the page and is
            // consumed, and every other URL goes to BindWebClient. Closing this way before a
            // result counts as a failed bind.
            if (url != null && url.startsWith(BaseWebClient.URL_KEY) && Uri.parse(url).authority == "close") {
                closePage()
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        override fun bindEmail(email: String?) {
            // The verify-email page reports through the same message as the bind-email page.
            val manager = BindManager.instance
            // webBindType tells which page is open: the verify-email page reports as
            // TYPE_VERIFY_EMAIL_WEB and any other as bind e-mail. The e-mail value itself is not
            // used.
            bindDone(if (manager.webBindType == BindManager.TYPE_VERIFY_EMAIL_WEB)
                BindManager.TYPE_VERIFY_EMAIL_WEB else BindManager.TYPE_BIND_EMAIL_WEB)
        }

        override fun bindMobile(mobile: String?) {
            // The mobile number is not used, because the new value comes from refreshUserData.
            bindDone(BindManager.TYPE_BIND_MOBILE_WEB)
        }

        // A failed real-name bind keeps the page open so the user can try again.
        override fun bindRealName(isSuccess: Boolean) {
            if (isSuccess) {
                bindDone(BindManager.TYPE_BIND_REALNAME_WEB)
            }
        }
    }

    /** The account is read again from the server, and its new value goes to the web callback. */
    private fun bindDone(bindType: Int) {
        // Set before closePage so that reportClosed, which closePage calls, treats the result as
        // already told and reports no failure on top of it.
        bindReported = true
        BindManager.instance.refreshUserData(bindType)
        closePage()
    }

    private fun verifyClient() = object : VerifyWebClient() {
        override fun onSuccess() {
            // The type here is 7, so reportClosed does nothing, and the page finishes before
            // SafetyVerifyManager hears of the success.
            closePage()
            SafetyVerifyManager.verifyOtherSuccess()
        }

        override fun onTicketInvalid(message: String?) {
            closePage()
            SafetyVerifyManager.verifyOtherTicketInvalid(message ?: "")
        }
    }

    private fun forgetPwdClient() = object : ForgetPwdWebClient() {
        /**
         * The page has set a new password (or registered an account). From an SDK flow the page
         * goes back to the screen it replaced, which the user completes with the new password;
         * from login, the account is logged in with it.
         */
        override fun onSuccess(username: String?, password: String?) {
            // When a back model is set, going back rebuilds the replaced screen, and closePage is
            // not called on this path.
            if (!TextUtils.isEmpty(backModel)) {
                mSdkActivity.onCodeBackPressed()
                return
            }
            closePage()
            // Logs in only when the page returned both a username and a password; otherwise the
            // page just closes.
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                LoginManager.getInstance().loginByAccount(username, password)
            }
        }
    }

    /** Closes the page without going to the back model. */
    private fun closePage() {
        reportClosed()
        mSdkActivity.finish()
    }

    /** A bind page closed before it told a result reports the account's stored value. */
    private fun reportClosed() {
        // Runs at most once per page and only for bind pages, so every other type closes without a
        // report.
        if (type == TYPE_BIND && !bindReported) {
            bindReported = true
            BindManager.instance.bindWebFailed()
        }
    }

    /** Back goes through the page's own history first. */
    override fun interceptBackPressed(): Boolean {
        // Back is not intercepted once the WebView has been released or when it was never made.
        val view = webView ?: return false
        if (view.canGoBack()) {
            view.goBack()
            return true
        }
        return false
    }

    override fun onBackPressed(globalBack: Boolean) {
        // System back also counts as closing, so a bind page without a result reports failure
        // before the screen goes back.
        reportClosed()
        super.onBackPressed(globalBack)
    }

    override fun onDestroy() {
        // webView is cleared after release so that a later back press finds no page history.
        WebViewManager.getInstance().onDestroy(webView)
        webView = null
        super.onDestroy()
    }
}
