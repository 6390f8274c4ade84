/*
 * Runs the payment steps that follow the state and real-name checks, as the action
 * `PayManager.checkRealName` invokes once the user is verified. It validates the parameters
 * through the manager and then fetches the enabled pay platforms. On success it packs the order
 * fields into a `GamePayEntity` and opens `SdkActivity` with the payment screen's class name and
 * the platform codes.
 */
package com.landaRen.sdk.platform.module.pay

import android.content.Intent
import android.text.TextUtils
import com.landaRen.sdk.platform.SdkActivity
import com.landaRen.sdk.platform.callback.PayCallback
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.entity.CheckPayWayEntity
import com.landaRen.sdk.platform.entity.GamePayEntity

/**
 * @describe 实名验证完成后的回调
 */
internal class PayAfterCheck(
    private val manager: PayManager,
    private val callback: PayCallback?,
    private val productName: String?,
    private val amount: Int,
    private val productId: String?,
    private val productDesc: String?,
    private val orderId: String?,
    private val notifyUrl: String?,
    private val expend: String?,
    private val priceTier: String?
) : () -> Unit {
    /**
     * Either failed step ends the flow with `onFailed` and code 0, and no activity is started.
     */
    override fun invoke() {
        //步骤2：检查参数可用性
        val payParams = manager.checkPayParams(productName)
        // `checkPayParams` returns the names of empty fields, so any non-empty text means a
        // parameter is missing. For example, an empty `productName` gives a message naming
        // `productName`.
        if (!TextUtils.isEmpty(payParams)) {
            callback?.onFailed(0, "支付参数为空，请检查，空参数名为：$payParams")
            return
        }


        //步骤3，获取支付方式
        manager.getPayWay { canPayValue: Boolean, payTypes: Set<Int>, payWayEntity: CheckPayWayEntity ->
            if (!canPayValue) {
                callback?.onFailed(0, "获取支付方式失败")
                return@getPayWay
            }
            // `productName` is non-empty here because `checkPayParams` rejected empty names above,
            // so the `!!` cannot throw.
            val payEntity = GamePayEntity(
                amount,
                productName!!,
                productId,
                productDesc,
                orderId,
                notifyUrl,
                expend
            )
            val intent = Intent(MDKConfig.getInstance().activity, SdkActivity::class.java)
            intent.putExtra("model", "com.landaRen.sdk.platform.module.pay.PayActivity")
            intent.putExtra("pay", payEntity)
            // The codes are 1, 2 and 3 as built by `getPayWay`, sent in the order the server
            // listed them.
            intent.putExtra("pay_types", payTypes.toIntArray())
            intent.putExtra("pay_way_entity", payWayEntity)
            intent.putExtra("price_tier", priceTier)
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            MDKConfig.getInstance().activity.startActivity(intent)
        }
    }
}
