/*
 * Coordinates payment. `pay()` first passes through `checkState` (init, login, guest upgrade) and
 * then through `checkRealName`, whose success runs a `PayAfterCheck` that lists pay platforms and
 * opens the payment screen. Cloud-game callers use `payWithPlat` with a ready order string or URL,
 * or `payWithAccount`, which signs and posts a new order and then starts Alipay in an `AsyncTask`
 * or WeChat in a shared `WebView`. The single instance keeps the last `PayCallback` and any user
 * data from a guest upgrade. `callback()` reports to that stored callback, so each new payment
 * request redirects where later results go.
 */
package com.landaRen.sdk.platform.module.pay

import android.app.Activity
import android.os.AsyncTask
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.torvinor.module.platform.AccountMismatchChecker
import com.torvinor.module.platform.PlatformApiServer
import com.torvinor.module.platform.TokenInvalidAction
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.sdk.platform.callback.BindCallback
import com.landaRen.sdk.platform.callback.CloudPayCallback
import com.landaRen.sdk.platform.callback.PayCallback
import com.landaRen.sdk.platform.callback.RealNameCallback
import com.landaRen.sdk.platform.common.utils.HttpUtils
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.entity.CheckPayWayEntity
import com.landaRen.sdk.platform.entity.CreateOrderEntity
import com.landaRen.sdk.platform.entity.PhoneLoginEntity
import com.landaRen.sdk.platform.module.bind.BindManager
import com.landaRen.sdk.platform.module.init.InitManager
import com.landaRen.sdk.platform.module.realname.RealNameManager
import com.landaRen.sdk.platform.module.web.webclient.WXPayWebClient
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.WebViewManager
import com.landaren.combo.account.ComboLoginManager
import com.landaren.combo.support.ToastUtils
import org.json.JSONObject

/**
 * @describe 支付管理
 */
class PayManager private constructor() {
    /**
     * Set by `checkState`, `payWithPlat` and `payWithAccount`. `callback()` sends results to
     * whichever caller assigned it last.
     */
    var callback: PayCallback? = null
    /**
     * Written only when a guest binds a phone and re-verifies in `checkState`. It is passed
     * unchanged with every success report from `callback()` and from the Alipay task.
     */
    var updateUserData: Map<String, Any> = emptyMap()

    /**
     * 支付接口
     */
    fun pay(
        amount: Int,
        productName: String?,
        productId: String?,
        productDesc: String?,
        orderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        expend: String?,
        callback: PayCallback?
    ) {
        // Checked before `checkState` runs, so a failure here leaves the stored callback
        // untouched.
        if (MDKTools.isActivityEmpty()) {
            callback?.onFailed(0, "please init firest")
            return
        }

        if (AccountMismatchChecker.isMismatch(MDKConfig.getInstance().activity)) {
            callback?.onFailed(0, "account id mismatch")
            return
        }
        // `checkState` runs this lambda only once the user is ready, and the lambda runs the
        // real-name check, whose success invokes the `PayAfterCheck`.
        checkState(callback) {
            checkRealName(
                callback,
                PayAfterCheck(
                    this,
                    callback,
                    productName,
                    amount,
                    productId,
                    productDesc,
                    orderId,
                    notifyUrl,
                    expend,
                    priceTier
                )
            )
        }
    }

    /**
     * 云游戏拉起支付的接口
     * 关注点：pay_plat
     */
    fun payWithPlat(
        activity: Activity,
        payPlat: Int,
        data: String,
        isHuaBei: Boolean,
        callback: CloudPayCallback
    ) {
        // Stored so `callback()` reaches this caller, and the Alipay branch also passes it
        // straight to the task.
        this.callback = callback
        // Any `payPlat` other than 1, 2 or 3 does nothing, and no callback fires.
        when (payPlat) {
            // Codes 1 and 3 share the Alipay launch; only `isHuaBei` is carried on to the task.
            1, 3 -> {//alipay, huabei
                startAliPay(activity, data, isHuaBei, this.callback)
            }
            // Here `data` is used directly as the page URL. The pay client is attached before
            // `loadUrl` so the first navigation already goes through it.
            2 -> {//wechat
                val webView = WebViewManager.getInstance().getWebView(activity)
                webView?.webViewClient = WXPayWebClient(activity)
                val header = HashMap<String, String>()
                header["Referer"] = "https://landaren.com"
                webView?.loadUrl(data, header)
            }
            else -> {
            }
        }
    }

    /**
     * 云游戏拉起支付的接口，先向url创建订单
     * 关注点：pay_plat
     */
    fun payWithAccount(
        url: String,
        activity: Activity,
        appkey: String,
        token: String,
        account: String,
        gameBiz: String,
        region: String,
        clientType: Int,
        deviceId: String,
        payPlat: Int,
        isHuaBei: Boolean,
        amount: Int,
        productName: String?,
        productId: String?,
        productDesc: String?,
        orderId: String?,
        notifyUrl: String?,
        priceTier: String?,
        expend: String?,
        callback: CloudPayCallback?
    ) {
        // Stored before the request so `callback()` can reach this caller. Currency is fixed to
        // CNY for every order from this entry.
        this.callback = callback
        createOrder(
            url,
            activity,
            appkey,
            token,
            account,
            gameBiz,
            region,
            clientType,
            deviceId,
            orderId,
            payPlat,
            "CNY",
            amount,
            productId,
            productName,
            notifyUrl,
            expend,
            isHuaBei,
            priceTier = priceTier,
            callback = callback
        )
    }

    /**
     * Builds the order and the `who` identity map, signs only the order map with `appkey`, posts
     * both, and passes the response to `dealCreateOrderMsg` on the UI thread.
     */
    private fun createOrder(
        url: String,
        activity: Activity,
        appkey: String,
        token: String,
        account: String,
        gameBiz: String,
        region: String,
        clientType: Int,
        deviceId: String,
        gameOrderId: String?,
        payPlat: Int,
        currency: String,
        amount: Int,
        productId: String?,
        productName: String?,
        notifyUrl: String?,
        expend: String?,
        isHuaBei: Boolean,
        progressShow: Boolean = false,
        priceTier: String?,
        callback: CloudPayCallback?
    ) {
        // Maps the code to the server's platform name: 1 gives alipay, 2 gives weixin, and 3 or
        // any other value keeps the alipay default. Huabei is marked separately through
        // `pay_type`.
        var payPlatStr = "alipay"
        when (payPlat) {
            1 -> {
                payPlatStr = "alipay"
            }
            2 -> {
                payPlatStr = "weixin"
            }
            else -> {
            }
        }
        // The account and token travel outside the signed order map.
        val who: MutableMap<String, String> =
            HashMap()
        who["account"] = account
        who["token"] = token
        val params: MutableMap<String, Any?> =
            HashMap()
        params["account"] = account
        params["pay_plat"] = payPlatStr
        // "pcredit" selects Huabei, and an empty string means a plain payment.
        params["pay_type"] = if (isHuaBei) "pcredit" else ""
        /**
         * 这个不是币种,而是国家
         */
        params["country"] = "CHN"
        params["currency"] = currency
        params["amount"] = amount
        params["game"] = gameBiz
        params["region"] = region
        params["uid"] = account
        params["goods_title"] = productName
        params["goods_id"] = productId
        // WeChat orders always send client_type 5 in place of the caller's value. For example,
        // `payPlat` 2 with `clientType` 1 sends 5, while `payPlat` 1 sends 1.
        params["client_type"] = if (payPlatStr == "weixin") {
            5
        } else clientType
        params["device"] = deviceId
        params["note"] = expend
        params["channel_id"] = 1
        params["delivery_url"] = notifyUrl
        // A null or empty tier is left out of the map, so it is neither sent nor signed.
        if (!TextUtils.isEmpty(priceTier)) {
            params["price_tier"] = priceTier
        }
        val createOrderParams: MutableMap<String, Any> =
            HashMap()
        createOrderParams["who"] = who
        createOrderParams["order"] = params
        // The signature is computed from the map as it stands now. A field added to `params` after
        // this line would be sent but not signed.
        val sign = Tools.sign(params, appkey)
        createOrderParams["sign"] = sign
        val header = HashMap<String, String>()
        header["mdk"] = "true"
        header["needed_change_url"] = "false"
        OkhttpHelper.post(
            url,
            createOrderParams,
            header,
            object : SimpleCallback<CreateOrderEntity>() {
                override fun onUiSuccess(t: CreateOrderEntity?) {
                    // `t` may be null, and each platform branch in `dealCreateOrderMsg` deals with
                    // that.
                    dealCreateOrderMsg(activity, payPlat, isHuaBei, t, callback)
                }

                override fun onUiFailure(code: Int, msg: String?) {
                    // Failures are reported with the requested `payPlat` as the type, for example
                    // 2 for a WeChat order.
                    callback?.onFailed(payPlat, msg)
                }
            },
            false
        )
    }

    /**
     * Uses `encodeOrder` as the Alipay order string for codes 1 and 3 and as the page URL for code
     * 2. Other codes do nothing.
     */
    private fun dealCreateOrderMsg(
        activity: Activity,
        payPlat: Int,
        isHuaBei: Boolean,
        t: CreateOrderEntity?,
        callback: PayCallback?
    ) {
        when (payPlat) {
            1, 3 -> {//alipay, huabei
                startAliPay(activity, t?.encodeOrder, isHuaBei, callback)
            }
            2 -> {//wechat
                val webView = WebViewManager.getInstance().getWebView(activity)
                webView?.webViewClient = WXPayWebClient(activity)
                val header = HashMap<String, String>()
                header["Referer"] = "https://landaren.com"
                val url = t?.encodeOrder
                // A missing URL is reported as a failed order with `payPlat` as the type.
                // Otherwise the page loads with the same Referer header as `payWithPlat`.
                if (url == null) callback?.onFailed(payPlat, "订单创建失败") else webView?.loadUrl(url, header)
            }
            else -> {
            }
        }
    }

    private fun startAliPay(
        activity: Activity,
        data: String?,
        isHuaBei: Boolean,
        callback: PayCallback?
    ) {
        // A new task is built for each payment because an `AsyncTask` instance can execute only
        // once. The blocking Alipay call then runs in `doInBackground`, off the main thread.
        AliPayAsyncTask(activity, isHuaBei, callback).execute(data)
    }

    /**
     * 支付回调
     */
    fun callback(
        type: Int,
        orderId: String? = "",
        cancelDesc: String? = "",
        failedDesc: String? = "",
        unknownDesc: String? = ""
    ) {
        // Only the first non-empty argument is reported, checked in the order `orderId`,
        // `cancelDesc`, `failedDesc`, `unknownDesc`. For example, an `orderId` together with a
        // `failedDesc` reports success. If all four are empty or null, nothing is reported.
        if (!TextUtils.isEmpty(orderId)) {
            callback?.onSuccess(type, orderId!!, updateUserData)
        } else if (!TextUtils.isEmpty(cancelDesc)) {
            callback?.onCancel(type, cancelDesc)
        } else if (!TextUtils.isEmpty(failedDesc)) {
            callback?.onFailed(type, failedDesc)
        } else if (!TextUtils.isEmpty(unknownDesc)) {
            // `onUnknown` carries no type, so `type` is dropped on this path.
            callback?.onUnknown(unknownDesc)
        }
    }

    /**
     * 判断状态
     */
    private fun checkState(
        callback: PayCallback?,
        action: () -> Unit
    ) {
        // Stored before any check, so even a caller rejected below becomes the target of later
        // `callback()` results.
        this.callback = callback

        //步骤一：获取登录、初始化状态
        if (!InitManager.getInstance().isInit()) {
            callback?.onFailed(0, "请先初始化")
            LogUtils.e("未初始化")
            return
        }
        if (MDKConfig.getInstance().currentAccount == null) {
            callback?.onFailed(0, "请先登录")
            ToastUtils.show(MDKTools.getString("login_first"))
            return
        }
        /**
         * 步骤2：判断是否为游客账号
         */
        if (MDKConfig.getInstance().currentAccount.type == Account.TYPE_GUEST) {
            // For a guest, the account is reported, a phone binding is started, and the method
            // returns. `action` then runs only after binding succeeds and the new uid and token,
            // marked non-guest, pass login verification.
            MDKTools.kibanaReport(mutableMapOf<String, Any>("result" to "pay before ,this is a guest, " + MDKConfig.getInstance().currentAccount))
            BindManager.instance
                .guestBindPhone(object : BindCallback {
                    override fun onSuccess(guestId: String?, aid: String?, token: String?) {
                        val json = JSONObject()
                        json.put("uid", aid)
                        json.put("token", token)
                        json.put("guest", false)

                        ComboLoginManager.loginVerify(json, object : ComboLoginManager.IComboLoginVerifyCallback {
                            override fun onSuccess(verifyEntity: PlatformApiServer.LoginVerifyEntity) {
                                // Stored before `action` so the eventual success report carries
                                // the upgraded account's data.
                                updateUserData = verifyEntity.toMap()
                                action.invoke()
                            }

                            override fun onFailed(code: Int, message: String) {
                                // A failed re-login is reported as a failure, although the binding
                                // itself succeeded.
                                callback?.onFailed(0, "游戏切换账号失败")
                            }
                        })
                    }

                    override fun onFailed(msg: String?) {
                        // A failed or abandoned binding is reported as a cancel, not a failure.
                        callback?.onCancel(0, "游客账号取消绑定")
                    }
                }, MDKTools.getString("pay_bind_notice"))
            return
        }

        /**
         * 步骤3：调用各个渠道的支付接口
         */
        action.invoke()
    }

    /**
     * 步骤3：验证当前用户是否已经实名认证，如果未实名认证则先实名认证
     */
    private fun checkRealName(
        callback: PayCallback?,
        action: () -> Unit
    ) {
        // Sends the current account's uid and token. The `isRealName` flag on the returned account
        // decides whether `action` runs now or after real-name verification.
        val params: MutableMap<String, Any> =
            HashMap()
        params["uid"] = MDKConfig.getInstance().currentAccount.uid
        params["token"] = MDKConfig.getInstance().currentAccount.token
        HttpUtils.post(
            "${MdkDomain.baseSdkLogin}mdk/shield/api/verify",
            params.toMap(),
            object : SimpleCallback<PhoneLoginEntity>() {
                override fun onUiFailure(code: Int, msg: String?) {
                    MDKTools.kibanaReport(mutableMapOf<String, Any>("pay_report" to "pay before ,refresh account error, code is $code,msg is $msg"))
                    // The failure goes to the caller before the token handling or toast below.
                    callback?.onFailed(0, msg)
                    // Code -210 is also handed to TokenInvalidAction with the server message;
                    // other failures show the timeout toast.
                    if (code == -210) {
                        msg?.let {
                            TokenInvalidAction.invoke(MDKConfig.getInstance().activity, msg, null)
                        }
                    } else {
                        ToastUtils.show(MDKTools.getString("network_time_out"))
                    }
                }

                override fun onUiSuccess(t: PhoneLoginEntity?) {
                    // A null body is handled like a network timeout: a toast plus `onFailed` with
                    // the same text. A non-null body must carry an account, or the `!!` throws.
                    if (t != null) {
                        t.account!!.let {
                            if (it.isRealName) {
                                action.invoke()
                            } else {
                                RealNameManager.getInstance().open(
                                    false,
                                    MDKTools.getString("realname_pay_close_notice"),
                                    MDKTools.getString("cancel"),
                                    object : RealNameCallback {
                                        override fun onFailed() {
                                            // Closing verification is reported as a cancel with
                                            // type 0 rather than a failure.
                                            callback?.onCancel(0, "用户取消实名认证")
                                        }

                                        override fun onSuccess() {
                                            // Runs before `action`, so it happens before the
                                            // payment flow continues.
                                            InitManager.getInstance()
                                                .callRealNameCallback(MDKConfig.getInstance().currentAccount.uid)
                                            action.invoke()
                                        }
                                    },
                                    RealNameManager.TYPE_PAY
                                )
                            }
                        }
                    } else {
                        ToastUtils.show(MDKTools.getString("network_time_out"))
                        callback?.onFailed(0, MDKTools.getString("network_time_out"))
                    }
                }
            }
        )
    }

    /**
     * Appends each empty required field's name followed by "、". Only `productName` is checked, so
     * the result is either empty (valid) or exactly "productName、".
     */
    internal fun checkPayParams(productName: String?): String {
        val builder = StringBuilder()
        if (TextUtils.isEmpty(productName)) {
            builder.append("productName、")
        }
        return builder.toString()
    }

    /**
     * Asks the server which platforms this game allows and maps them to codes: weixin gives 2,
     * alipay gives 1, and alipay whose first pay type is pcredit also gives 3. For example,
     * alipay(pcredit) followed by weixin yields {1, 3, 2}.
     */
    internal fun getPayWay(onResult: (Boolean, Set<Int>, CheckPayWayEntity) -> Unit) {
        val who: MutableMap<String, String> =
            HashMap()
        who["token"] = MDKConfig.getInstance().currentAccount.token
        who["account"] = MDKConfig.getInstance().currentAccount.uid
        val params: MutableMap<String, Any> =
            HashMap()
        params["game"] = MDKConfig.getInstance().gameConfig.gameKey
        params["who"] = who
        params["country"] = "CHN"
        params["currency"] = "CNY"
        params["client_type"] = SDKInfo.getClientType()
        HttpUtils.post(
            "${MdkDomain.baseSdkLogin}mdk/luckycat/luckycat/listPayPlat",
            params,
            object : SimpleCallback<CheckPayWayEntity>() {
                override fun onUiSuccess(entity: CheckPayWayEntity?) {
                    // `LinkedHashSet` keeps codes in the order the server listed platforms, with
                    // no duplicates.
                    val payTypes: MutableSet<Int> = LinkedHashSet()
                    if (entity == null) {
                        // A null body yields false with an empty entity, so the caller never
                        // receives null.
                        onResult.invoke(false, payTypes, CheckPayWayEntity())
                        return
                    }
                    entity.payPlats.forEach {
                        if (it.name == "weixin") {
                            payTypes.add(2)
                        } else if (it.name == "alipay") {
                            payTypes.add(1)
                            if (it.payTypes.size > 0 && it.payTypes[0].name == "pcredit") {
                                payTypes.add(3)
                            }
                        }
                    }
                    // Platforms with unknown names add no code. If none is known, the result is
                    // false, but the server entity is still passed along.
                    if (payTypes.isEmpty()) {
                        onResult.invoke(false, payTypes, entity)
                    } else {
                        onResult.invoke(true, payTypes, entity)
                    }
                }

                override fun onUiFailure(code: Int, msg: String?) {
                    // Request failures give false, an empty set and an empty entity, and `code`
                    // and `msg` are not passed on.
                    onResult.invoke(false, emptySet(), CheckPayWayEntity())
                }
            }
        )
    }

    /**
     * An inner class so `onPostExecute` can read the manager's `updateUserData`. It reports to the
     * callback given at construction, not to the manager's field.
     */
    inner class AliPayAsyncTask(
        private val activity: Activity,
        private val isHuaBei: Boolean,
        private val callback: PayCallback?
    ) :
        AsyncTask<String?, String?, AliPayResult>() {
        override fun doInBackground(vararg params: String?): AliPayResult {
            val alipay = PayTask(activity)
            // Only the first vararg is used as the order string. The second argument is the SDK's
            // show-loading flag.
            val result = alipay.payV2(params[0], true)
            return AliPayResult(result)
        }

        /**
         * A null result is ignored. A pending result is reported as unknown, any other result
         * that is neither cancel nor success as failed. Alipay outcomes are reported with type 1.
         */
        override fun onPostExecute(result: AliPayResult?) {
            super.onPostExecute(result)
            result ?: return
            if (result.isCancel) {
                // The result's string form is the description here, and on success it fills the
                // slot `callback()` uses for the order id.
                callback?.onCancel(1, "$result")
            } else {
                if (result.isSuccess) {
                    callback?.onSuccess(
                        1,
                        "$result",
                        updateUserData
                    )
                } else if (result.isPaying) {
                    callback?.onUnknown("$result")
                } else {
                    callback?.onFailed(1, "$result")
                }
            }
        }
    }


    companion object {
        /**
         * The JVM initializes `PayHolder` once, so every caller shares one `PayManager` together
         * with its stored callback and user data.
         */
        val instance: PayManager = PayHolder.holder
    }

    private object PayHolder {
        val holder = PayManager()
    }
}
