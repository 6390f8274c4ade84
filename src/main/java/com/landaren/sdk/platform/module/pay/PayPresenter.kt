/*
 * Runs an in-app payment: the model creates an order, a daily amount-limit alert may be shown, and
 * then the encoded order goes either to the Alipay SDK on a background task or into a WebView for
 * the "weixin" flow. For the web flow, startCheck polls the order status once a second until the
 * server reports a final state or the 30-second timer runs out. Outcomes are passed to the
 * activity; the polling and timer paths report through needCallback, which lets only the first of
 * them through. Network subscriptions are collected in compositeSubscription, and onDestroy stops
 * the timer, any pending poll, the web view and the Alipay task.
 */
package com.landaRen.sdk.platform.module.pay

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.WebView

import com.alipay.sdk.app.PayTask
import com.torvinor.module.platform.CommonPresenter
import com.torvinor.module.platform.CommonUIManager
import com.torvinor.module.platform.TokenInvalidAction
import com.torvinor.module.platform.http.ProgressSubscriber
import com.torvinor.module.platform.http.SimpleSubscriber
import com.torvinor.module.platform.trace.MDKTracker
import com.torvinor.module.platform.view.AlertActivity
import com.torvinor.openapi.ComboApplication
import com.landaRen.sdk.platform.common.mvp.BaseMvpPresenter
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.CreateOrderEntity
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity
import com.landaRen.sdk.platform.module.web.webclient.WXPayWebClient
import com.landaRen.support.http.APIException
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.view.WebViewManager
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ReplaceableUIManager

import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The presenter is bound to one PayActivity and gets a fresh PayModel for its requests.
 */
class PayPresenter(activity: PayActivity) : BaseMvpPresenter<PayActivity, PayModel>(activity, PayModel()) {

    /**
     * Runs for 30 seconds and ticks every second; ticks are only logged, and onFinish ends polling
     * with a no-result outcome.
     */
    private var timer: TimeCount = TimeCount(30000, 1000)
    /**
     * Set from the created order in dealCreateOrderMsg, then used for status polling and
     * paySuccess; it stays null until an order is created.
     */
    private var orderNo: String? = null
    /**
     * Kept so onDestroy can hand the same WebView back to WebViewManager.
     */
    var webview: WebView? = null
    private var asyncTask: AliPayAsyncTask? = null
    /**
     * Uses the main looper, so posted createOrderFinish calls and delayed poll retries run on the
     * UI thread.
     */
    var mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Holds only the latest retry posted by startAgain, so the timer and onDestroy can remove it.
     */
    var runnable: Runnable? = null

    /**
     * 获取订单号
     */
    fun createOrder(
        gameOrderId: String?,
        payPlat: Int,
        currency: String,
        amount: Int,
        productId: String?,
        productName: String,
        productDesc: String,
        notifyUrl: String?,
        expend: String?,
        isHuaBei: Boolean,
        progressShow: Boolean = false,
        priceTier: String?
    ) {
        // Only 2 maps to "weixin". 1, 3 and any other value go to the server as "alipay", but
        // dealCreateOrderMsg starts a payment only for 1, 2 and 3.
        val plat = when (payPlat) {
            1 -> "alipay"
            2 -> "weixin"
            3 -> "alipay"
            else -> "alipay"
        }
        // The same parameter string is sent to the Kibana report and written to the debug log.
        MDKTools.kibanaReport(hashMapOf<String, Any>("pay_report" to "create order gameOrderId : " + gameOrderId + ", payPlat : " + payPlat +
                ", currency : " + currency + ", amount : " + amount + " , productId : " + productId
                + ", productName : " + productName + ", productDesc : " + productDesc + ", notifyUrl: "
                + notifyUrl + ", expend:" + expend + ", isHuaBei: " + isHuaBei +
                ", priceTier:" + priceTier))
        LogUtils.d(
            hashMapOf("pay_report" to "create order gameOrderId : " + gameOrderId + ", payPlat : " + payPlat +
                    ", currency : " + currency + ", amount : " + amount + " , productId : " + productId
                    + ", productName : " + productName + ", productDesc : " + productDesc + ", notifyUrl: "
                    + notifyUrl + ", expend:" + expend + ", isHuaBei: " + isHuaBei +
                    ", priceTier:" + priceTier).toString()
        )
        // With progressShow, a progress dialog shows the "pay_turn" text, pay-way selection is
        // locked, and trace codes 7 and 8 are recorded. Errors unlock the selection here; on
        // success it is unlocked when the Alipay task finishes.
        val createObserver = if (progressShow) {
            mActivity.setNoPayWayLocked(true)
            object : ProgressSubscriber<CreateOrderEntity>() {

                override fun getNoticeText(): String {
                    return MDKTools.getString("pay_turn")
                }

                // Success continues only through executePayLimit, so trace 7 is recorded only if
                // the limit alert is skipped or confirmed.
                override fun call(t: CreateOrderEntity?) {
                    MDKTools.kibanaReport(hashMapOf<String, Any>("pay_report" to "create order success, ${t}"))
                    executePayLimit(payPlat,t){
                        dealCreateOrderMsg(payPlat, isHuaBei, t)
                        MDKTracker.tracePay(payPlat, 7)
                    }
                }

                override fun onError(e: Throwable) {
                    MDKTracker.tracePay(payPlat, 8)
                    MDKTools.kibanaReport(hashMapOf<String, Any>("pay_report" to "create order failed, code : " + e))
                    mActivity.setNoPayWayLocked(false)
                    // AI or pay-risk errors close the progress dialog, show the server's text in
                    // an alert and finish order creation without default error handling.
                    // Token-invalid errors are left to tokenInvalidCheck, which finishes the SDK
                    // activity, so createOrderFinish is not posted for them.
                    if (e is APIException) {
                        if (e.isAi || e.isPayRisk) {
                            super.dismissDialog()
                            CommonUIManager.showDefaultAlert(e.describle, MDKTools.getString("tips_ok"))
                            mHandler.post(object : Runnable {
                                override fun run() {
                                    mActivity.createOrderFinish()
                                }
                            })
                            return
                        } else if (tokenInvalidCheck(e)) {
                            return
                        }
                    }
                    // Other errors get the subscriber's default handling, then order creation is
                    // marked finished on the main thread.
                    super.onError(e)
                    mHandler.post(object : Runnable {
                        override fun run() {
                            mActivity.createOrderFinish()
                        }
                    })
                }
            }
        } else {
            // The silent variant has the same error routing, but it shows no progress dialog,
            // leaves the pay-way lock alone and records no pay traces.
            object : SimpleSubscriber<CreateOrderEntity>() {
                override fun call(t: CreateOrderEntity?) {
                    MDKTools.kibanaReport(hashMapOf<String, Any>("pay_report" to "create order success, ${t}"))
                    executePayLimit(payPlat,t){
                        dealCreateOrderMsg(payPlat, isHuaBei, t)
                    }
                }

                override fun onError(e: Throwable) {
                    MDKTools.kibanaReport(hashMapOf<String, Any>("pay_report" to "create order failed, code : " + e))
                    if (e is APIException) {
                        if (e.isAi || e.isPayRisk) {
                            CommonUIManager.showDefaultAlert(e.describle, MDKTools.getString("tips_ok"))
                            mHandler.post(object : Runnable {
                                override fun run() {
                                    mActivity.createOrderFinish()
                                }
                            })
                            return
                        } else if (tokenInvalidCheck(e)) {
                            return
                        }
                    }
                    super.onError(e)
                    mHandler.post(object : Runnable {
                        override fun run() {
                            mActivity.createOrderFinish()
                        }
                    })
                }
            }
        }
        // Installments send "pcredit" and other orders send an empty string; the region is fixed
        // at "CHN". The subscription is added to compositeSubscription so it ends with the
        // presenter.
        val subscribe =
            mModel.createOrder(
                MDKConfig.getInstance().gameConfig.deviceId,
                "CHN", gameOrderId,
                plat,
                if (isHuaBei) "pcredit" else "",
                currency, amount, productId, productName, productDesc, notifyUrl,priceTier, expend
            )
                .subscribe(createObserver)

        compositeSubscription.add(subscribe)
    }

    /**
     * Returns true only for a token-invalid-during-pay error; it then runs TokenInvalidAction with
     * a callback that finishes the SDK activity. Callers stop their own handling when it returns
     * true.
     */
    fun tokenInvalidCheck(e: APIException): Boolean {
        if (e.isTokenInvalidWhenPay) {
            TokenInvalidAction.invoke(
                mActivity.sdkActivity,
                e.describle
            ) {
                mActivity.sdkActivity.finish()
            }
            return true
        }
        return false
    }

    /**
     * A null, empty or "0" noticeAmount continues the pay flow at once. Any other value, for
     * example "500", registers and shows a limit alert whose text is formatted with "500", and the
     * flow goes on only if the user confirms.
     */
    fun executePayLimit(payPlat: Int, createOrderEntity: CreateOrderEntity?, continuePayFlow: () -> Unit){
        if (TextUtils.isEmpty(createOrderEntity?.noticeAmount)
            || createOrderEntity?.noticeAmount == "0") {
            continuePayFlow.invoke()
            return
        }
        // Opens AlertActivity on the current activity with NEW_TASK and CLEAR_TOP; when closed, it
        // also saves the "don't interrupt today" choice.
        val launchAlert = object : BaseActivityComboUIEvent<CommonPresenter>("Common.Alert") {
            override fun getLifecyclePresenter(): CommonPresenter {
                return CommonPresenter(interfaceId)
            }

            override fun show() {
                val context = ComboApplication.getCurrentActivity()
                val intent = Intent(context, AlertActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(context, intent)
            }

            // Finishes the alert first, then records the checkbox state through
            // updatePayLimitRecord.
            override fun closeActivity(activity: Activity) {
                activity.finish()
                updatePayLimitRecord()
            }
        }
        // Registered under "Common.Alert", the same id that the handlers below close and read the
        // checkbox from.
        ReplaceableUIManager.registerDefaultInterfaceImpl(launchAlert)

        CommonUIManager.showAlertWithCheckBoxUI(
            String.format(MDKTools.getString("pay_limit_amount_tips"), createOrderEntity?.noticeAmount),
            MDKTools.getString("continue_pay"),
            MDKTools.getString("no_more_interruptions_today"),
            true,
            createOrderEntity?.showCheckBox ?: false,
            object : CommonUIManager.IAlertAction{
                // Back and the close button both cancel: order creation finishes,
                // payCancelOnlyCall reports the platform, and restriction trace (1, 2) is
                // recorded.
                override fun onBackPressed() {
                    ReplaceableUIManager.closeUserInterface("Common.Alert")
                    mActivity.createOrderFinish()
                    mActivity.payCancelOnlyCall(payPlat)
                    MDKTracker.traceRestriction(1, 2)
                }

                override fun onCloseButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
                    ReplaceableUIManager.closeUserInterface("Common.Alert")
                    mActivity.createOrderFinish()
                    mActivity.payCancelOnlyCall(payPlat)
                    MDKTracker.traceRestriction(1, 2)
                }

                override fun onConfirmButtonClick(jsonObject: JSONObject?, normalCallback: INormalCallback?) {
                    ReplaceableUIManager.closeUserInterface("Common.Alert")
                    // For the web flow, the activity is told not to destroy its WebView because of
                    // this alert before the payment continues.
                    if (payPlat == 2){
                        mActivity.skipWebViewDestroyDueToPayLimit = true
                    }
                    continuePayFlow.invoke()
                    // The checkbox is read after the alert is closed; a checked box traces 4 and
                    // an unchecked one traces 3.
                    MDKTracker.traceRestriction(
                        1,
                        if(ReplaceableUIManager.getInterfaceEvent("Common.Alert")
                                .elementsManager().getElement("Common.Alert.CheckBox").isChecked)
                            4 else 3
                    )
                }
            }
        )
        // Records that the limit alert was shown, whichever button is used afterwards.
        MDKTracker.traceRestriction(1, 1)
    }

    /**
     * Saves JSON under the preference key that maps the current day (yyyyMMdd) to an array of
     * account uids. It does nothing unless the checkbox is checked or the uid is already listed
     * for today. Entries for other days are kept.
     */
    private fun updatePayLimitRecord(){
        if(!ReplaceableUIManager.getInterfaceEvent("Common.Alert")
                        .elementsManager().getElement("Common.Alert.CheckBox").isChecked){
            return
        }
        // SimpleDateFormat uses the device's default time zone, so the day boundary is local time.
        val currentDay = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date(System.currentTimeMillis()))
        val jsonInfo = PreferenceTools.getString(MDKConfig.getInstance().activity, "mihoyo_pay_limit_tips_key")
        var jsonObject = JSONObject()
        var jsonArray = JSONArray()
        // An empty stored string starts a new record. A stored object with no entry for today gets
        // a new array for today.
        if (!TextUtils.isEmpty(jsonInfo)) {
            // unreadable stored data falls back to a fresh record
            jsonObject = try{
                JSONObject(jsonInfo)
            } catch (e: JSONException) {
                JSONObject()
            }
            jsonArray = try{
                jsonObject.getJSONArray(currentDay)
            } catch (e: JSONException) {
                JSONArray()
            }
            try {
                // A uid already in today's array returns early, so each account appears at most
                // once per day.
                for (i in 0 until jsonArray.length()) {
                    if (jsonArray.get(i) == MDKConfig.getInstance().currentAccount.uid) {
                        return
                    }
                }
            } catch (e: JSONException) {

            }
        }
        // Appends the uid and rewrites the whole object. A JSONException here is swallowed, so
        // nothing is saved.
        try {
            jsonArray.put(MDKConfig.getInstance().currentAccount.uid)
            jsonObject.put(currentDay, jsonArray)
            PreferenceTools.saveString(
                MDKConfig.getInstance().activity,
                "mihoyo_pay_limit_tips_key",
                jsonObject.toString()
            )
        }catch (e: JSONException){

        }
    }

    /**
     * orderNo is stored before either payment starts, because the success callbacks and polling
     * read it. Platform 3 is not saved as the remembered "pay_way".
     */
    fun dealCreateOrderMsg(payPlat: Int, isHuaBei: Boolean, it: CreateOrderEntity?) {
        MDKTools.analysisReport("payment_createorder")
        orderNo = it?.orderNo
        if (payPlat != 3) {
            PreferenceTools.saveInt(mActivity.sdkActivity.applicationContext, "pay_way", payPlat)
        }
        when (payPlat) {
            1 -> startAliPay(it?.encodeOrder, isHuaBei)
            2 -> startWxPay(it?.encodeOrder)
            3 -> startAliPay(it?.encodeOrder, isHuaBei)
        }
    }

    /**
     * Starts the 30-second limit and sends the first status request at once; later requests are
     * scheduled by startAgain.
     */
    fun startCheck() {
        timer.start()
        checkRequest()
    }

    /**
     * A null body or a non-final status schedules another request one second later. A final status
     * (success, cancel, failed or timeout) cancels the timer and reports once, always with
     * platform code 2.
     */
    private fun checkRequest() {
        val payStatusObserver = mModel.checkOrder(orderNo).subscribe(object : SimpleSubscriber<PayCheckOrderEntity>() {

            override fun call(it: PayCheckOrderEntity?) {
                if (it == null) {
                    startAgain()
                } else {
                    if (it.isSuccessful) {
                        timer.cancel()
                        if (needCallback()) {
                            mActivity.paySuccess(2, orderNo)
                        }
                    } else if (it.isCancel) {
                        timer.cancel()
                        if (needCallback()) {
                            mActivity.payCancel(2)
                        }
                    } else if (it.isFailed) {
                        timer.cancel()
                        if (needCallback()) {
                            mActivity.payFailed(2)
                        }
                    } else if (it.isTimeOut) {
                        timer.cancel()
                        if (needCallback()) {
                            mActivity.noResult()
                        }
                    } else {
                        startAgain()
                    }
                }
            }

            // Token-invalid errors end polling through tokenInvalidCheck; any other error retries
            // like a pending status.
            override fun onError(e: Throwable) {
                if(e is APIException && tokenInvalidCheck(e)){
                    return
                }
                startAgain()
            }
        })
        compositeSubscription.add(payStatusObserver)
    }

    /**
     * Each call replaces runnable, so only the newest pending retry can be removed later.
     */
    private fun startAgain() {
        runnable = Runnable { checkRequest() }
        runnable?.let {
            mHandler.postDelayed(it, 1000)
        }
    }

    /**
     * A new task is created for each call and replaces the previous reference, which onDestroy
     * cancels.
     */
    private fun startAliPay(data: String?, isHuaBei: Boolean) {
        LogUtils.d("alipay $data")
        MDKTools.kibanaReport(hashMapOf<String, Any>("pay_report" to "start alipay ,data is " + data + ", isHuaBei is " + isHuaBei))
        asyncTask = AliPayAsyncTask(isHuaBei)
        asyncTask?.execute(data)
    }

    inner class AliPayAsyncTask : AsyncTask<String, String, AliPayResult> {
        private var isHuaBei: Boolean = false

        constructor(isHuaBei: Boolean) : super() {
            this.isHuaBei = isHuaBei
        }

        /**
         * payV2 blocks until the Alipay flow returns, which is why it runs in doInBackground;
         * params[0] is the encoded order and may be null.
         */
        override fun doInBackground(vararg params: String?): AliPayResult {
            val alipayTask = PayTask(mActivity.sdkActivity as Activity)
            val payV2 = alipayTask.payV2(params[0], true)
            LogUtils.d("ali result:$payV2")
            return AliPayResult(payV2)
        }

        /**
         * Runs on the main thread. It finishes order creation and unlocks pay-way selection before
         * the null check, so a null result still releases the UI without reporting an outcome.
         */
        override fun onPostExecute(aliPayResult: AliPayResult?) {
            super.onPostExecute(aliPayResult)
            MDKTools.kibanaReport(hashMapOf<String, Any>("pay_report" to "alipay result is " + aliPayResult))
            mActivity.createOrderFinish()
            mActivity.setNoPayWayLocked(false)
            if (aliPayResult == null) {
                return
            }
            // The SDK activity is made visible again before the result is reported.
            mActivity.sdkActivity.setVisible(true)
            // A pending Alipay outcome is reported as no result, any other as failed.
            if (aliPayResult.isCancel) {
                mActivity.payCancel(1)
            } else if (aliPayResult.isSuccess) {
                mActivity.paySuccess(1, orderNo)
            } else if (aliPayResult.isPaying) {
                mActivity.noResult()
            } else {
                mActivity.payFailed(1, "$aliPayResult")
            }
        }
    }

    /**
     * The WebView comes from WebViewManager, and WXPayWebClient, built with the activity, handles
     * its navigation.
     */
    private fun startWxPay(url: String?) {
        MDKTools.kibanaReport(hashMapOf<String, Any>("pay_report" to "start wx pay ,the url is " + url))
        webview = WebViewManager.getInstance().getWebView(mActivity.sdkActivity.applicationContext)
        webview?.webViewClient = WXPayWebClient(mActivity)
        val header = HashMap<String, String>()
        header.put("Referer", "https://pay.example")
        // A missing url fails the payment. The Referer header is sent with the initial load.
        if (url == null) mActivity.payFailed(2, "订单创建失败") else webview?.loadUrl(url, header)
    }

    /**
     * Counts down without polling; polling is driven by startAgain on mHandler, so onFinish must
     * remove the pending retry to stop the loop.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Reports no result only if nothing was reported yet, then cancels any retry still queued.
         */
        override fun onFinish() {
            if (needCallback()) {
                mActivity.noResult()
            }
            runnable?.let {
                mHandler.removeCallbacks(it)
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            LogUtils.d("onTick:$millisUntilFinished")
        }

    }

    /**
     * Cancels the timer, the queued poll retry, the WebView and a running Alipay task so none of
     * them call the activity after teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        runnable?.let {
            mHandler.removeCallbacks(it)
        }
        WebViewManager.getInstance().onDestroy(webview)
        if (asyncTask != null) {
            asyncTask?.cancel(true)
        }
    }

    /**
     * The first call sets the activity's isWeChatCallback flag and returns true. Later calls
     * return false while the flag stays set, so polling and the timer report at most one outcome.
     */
    private fun needCallback(): Boolean {
        var result = false
        if (!mActivity.isWeChatCallback) {
            mActivity.isWeChatCallback = true
            result = true
        }
        return result
    }
}
