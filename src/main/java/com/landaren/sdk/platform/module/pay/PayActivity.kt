/*
 * Runs a payment screen inside a host SdkActivity. Construction reports that the page opened,
 * reads the payment data from the Intent, installs a PayLayout and shows a DefaultWayFragment,
 * with a NoWayFragment kept ready. Each fragment's callback passes the chosen pay type to the
 * presenter to create an order. The result methods update the layout, report through
 * PayManager.instance.callback and set isFinished, so onDestroy reports a failure only if none of
 * them ran. onResume releases the presenter's webview and runs a pending order check.
 */
package com.landaRen.sdk.platform.module.pay

import android.content.Intent
import android.view.View
import com.torvinor.module.platform.trace.MDKTracker
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.common.mvp.BaseMvpActivity
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.TwoBottomBtnDialog
import com.landaRen.sdk.platform.entity.CheckPayWayEntity
import com.landaRen.sdk.platform.entity.GamePayEntity
import com.landaRen.sdk.platform.module.pay.view.PayLayout
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.view.WebViewManager

class PayActivity public constructor(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<PayPresenter>(
        sdkActivity
    ) {
    /**
     * Set by paySuccess, payFailed, noResult and both user-cancel paths; payCancel leaves it
     * false. It keeps onDestroy and the WeChat result button from reporting a second result.
     */
    private var isFinished: Boolean = false
    var gamePayEntity: GamePayEntity
    var needCheckOrder: Boolean = false

    var isWeChatCallback: Boolean = false
    var skipWebViewDestroyDueToPayLimit: Boolean = false
    var currentTag: String = TAG_PAY_WAY
    lateinit var payWayEntity: CheckPayWayEntity
    lateinit var noWayFragment: NoWayFragment
    lateinit var defaultWayFragment: DefaultWayFragment

    lateinit var mLayout: PayLayout

    init {
        val map = HashMap<String, Any>()
        map["pay_report"] = "open pay page"
        MDKTools.kibanaReport(map)
        MDKTools.analysisReport("payment_show")
        // The "pay" extra is required: if it is missing, the non-null assertion throws here and
        // the page is never built.
        gamePayEntity = intent.getParcelableExtra<GamePayEntity>("pay")!!
        // A missing pay-way entity falls back to a default CheckPayWayEntity, so payWayEntity is
        // always set.
        payWayEntity = intent.getParcelableExtra("pay_way_entity") ?: CheckPayWayEntity()
        // payTypes and priceTier may be null; they are passed on to the fragments and createOrder
        // unchecked.
        val payTypes = intent.getIntArrayExtra("pay_types")
        val priceTier = intent.getStringExtra("price_tier")

        MDKTracker.tracePay(0, 5)

        // The result button reports an unknown WeChat result only while none was reported yet.
        mLayout = PayLayout(sdkActivity, gamePayEntity.amountStr, gamePayEntity.productName) {
            if (!isFinished) payFailed(WECHAT_PAY, "微信支付结果未知")
        }

        sdkActivity.setContentView(mLayout)

        // The close button is intentionally a no-op
        mLayout.setCloseOnClickListener(View.OnClickListener { })
        mLayout.setBackOnClickListener(View.OnClickListener {
            showCancelNotice()
        })
        // Each fragment is reused if the manager already holds one under its tag; otherwise a new
        // instance is created.
        val fragmentManager = sdkActivity.fragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val fragment = fragmentManager.findFragmentByTag(TAG_NO_PAY_WAY)
        if (fragment is NoWayFragment) {
            noWayFragment = fragment
        } else {
            noWayFragment = NoWayFragment()
        }
        noWayFragment.payWays = payTypes
        val way = fragmentManager.findFragmentByTag(TAG_PAY_WAY)
        if (way is DefaultWayFragment) {
            defaultWayFragment = way
        } else {
            defaultWayFragment = DefaultWayFragment()
        }
        defaultWayFragment.payWays = payTypes
        defaultWayFragment.payWayEntity = payWayEntity

        // Receives the pay type as it. When that is HUA_BEI_PAY, the boolean passed after expend
        // is true. This path sends the AliPay marketing key and false for the following flag.
        defaultWayFragment.callback = {
            MDKTracker.tracePay(it, 6)
            mPresenter.createOrder(
                gamePayEntity.orderId, it, "CNY", gamePayEntity.amount,
                gamePayEntity.productId, gamePayEntity.productName, payWayEntity.getAliPayMarketingKey(),
                gamePayEntity.notifyUrl, gamePayEntity.expend, it == HUA_BEI_PAY, false, priceTier
            )
        }
        // Only the pay-way list is attached at start. noWayFragment is attached later, and only by
        // payCancel.
        fragmentTransaction.replace(FRAGMENT_ID, defaultWayFragment, TAG_PAY_WAY)
        fragmentTransaction.commitAllowingStateLoss()

        // Same order request as the default path, but with an empty marketing key and true for the
        // flag after the HUA_BEI_PAY test.
        noWayFragment.callback = {
            MDKTracker.tracePay(it, 6)
            mPresenter.createOrder(
                gamePayEntity.orderId, it, "CNY", gamePayEntity.amount,
                gamePayEntity.productId, gamePayEntity.productName, "", gamePayEntity.notifyUrl, gamePayEntity.expend, it == HUA_BEI_PAY, true,
                priceTier
            )
        }
    }

    /**
     * Only the default fragment is reset; noWayFragment's state is handled through
     * setNoPayWayLocked.
     */
    public fun createOrderFinish() {
        defaultWayFragment.resetPayState()
    }

    public fun setNoPayWayLocked(isLocked: Boolean) {
        noWayFragment.setLocked(isLocked)
    }

    /**
     * Reports the cancel and closes the host without changing the layout.
     */
    public fun payCancelOnlyCall(payPlat: Int) {
        PayManager.instance.callback(payPlat, null, "用户取消支付", null, null)
        isFinished = true
        sdkActivity.finish()
    }

    /**
     * The first cancel while the pay-way list shows swaps in noWayFragment and changes the layout.
     * Later cancels only report. The page stays open and isFinished stays false.
     */
    public fun payCancel(payPlat: Int) {
        if (currentTag == TAG_PAY_WAY) {
            val fragmentManager = sdkActivity.fragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(FRAGMENT_ID, noWayFragment, TAG_NO_PAY_WAY)
            fragmentTransaction.commitAllowingStateLoss()
            mLayout.showNoPayWay()
            currentTag = TAG_NO_PAY_WAY

        }
        PayManager.instance.callback(payPlat, null, "取消", null, null)
    }


    public fun paySuccess(payPlat: Int, mOrderNo: String?) {
        mLayout.showSuccessStatus()
        PayManager.instance.callback(payPlat, mOrderNo, null, null, null)
        isFinished = true
    }

    /**
     * Callers that give no description report "支付取消".
     */
    public fun payFailed(payPlat: Int, failedDesc: String = "支付取消") {
        mLayout.showFailedStatus()
        PayManager.instance.callback(payPlat, null, null, failedDesc, null)
        isFinished = true
    }

    public fun noResult() {
        mLayout.showNoResult()
        // Reports platform 0 with the message in the fifth argument, unlike the cancel and failure
        // calls.
        PayManager.instance.callback(0, null, null, null, "未知错误")
        isFinished = true
    }

    override fun getPresenter(): PayPresenter {
        return PayPresenter(this)
    }

    /**
     * Reached only from onResume when needCheckOrder is set.
     */
    private fun checkOrder() {
        mLayout.checkResult()
        mPresenter.startCheck()
    }


    private fun showCancelNotice() {
        // Only the left button closes the page. The right one leaves the payment open.
        TwoBottomBtnDialog(sdkActivity, TwoBottomBtnDialog.OnClick { pos: Int ->
            if (pos == TwoBottomBtnDialog.LEFT) {
                sdkActivity.finish()
                PayManager.instance.callback(0, null, "用户取消支付", null, null)
                isFinished = true
            }
        },
            MDKTools.getString("if_cancel_pay"),
            MDKTools.getString("cancel_pay"),
            MDKTools.getString("continue_pay")
        )
            .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isFinished) {
            PayManager.instance.callback(0, null, null, "支付取消", null)
            isFinished = true
        }
    }

    override fun onResume() {
        super.onResume()
        LogUtils.d("onResume")
        // A one-shot flag: it spares the webview on a single resume and is then cleared.
        if (skipWebViewDestroyDueToPayLimit) {
            skipWebViewDestroyDueToPayLimit = false
        } else {
            WebViewManager.getInstance().onDestroy(mPresenter.webview)
        }
        if (needCheckOrder) {
            checkOrder()
            // Cleared after the check so the next resume does not check again.
            needCheckOrder = false
        }
    }

    /**
     * Returns true for every back press; the layout's back button, through showCancelNotice, is
     * the way out.
     */
    public override fun interceptBackPressed(): Boolean {
        return true
    }

    companion object {
        const val ALI_PAY: Int = 1

        const val WECHAT_PAY: Int = 2

        const val HUA_BEI_PAY: Int = 3

        /**
         * Container id used by both replace calls, so each fragment replaces the other.
         */
        const val FRAGMENT_ID = 1
        const val TAG_NO_PAY_WAY = "tag_no_pay_way"
        const val TAG_PAY_WAY = "tag_pay_way"
    }
}
