/*
 * Builds the request maps for the pay API, sends them through ApiServer on MdkDomain.baseSdkLogin,
 * and returns the result wrapped by HttpUtils.compose. checkOrder sends an order number together
 * with the current account's uid and token. createOrder builds a nested who/order body and signs
 * only the order part with the game's app key. It also adds a flag read from a date-keyed JSON
 * list in preferences. Both methods read the current account and game config from the MDKConfig
 * singleton, so these must be populated before either is called.
 */
package com.landaRen.sdk.platform.module.pay

import android.text.TextUtils
import rx.Observable
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.MDKConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.CreateOrderEntity
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.Tools
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PayModel : ApiContract.Pay {

    /**
     * No sign is computed here; the map goes straight to completeNotSign, unlike createOrder,
     * which signs its order map itself.
     */
    override fun checkOrder(orderId: String?): Observable<PayCheckOrderEntity> {
        val who = hashMapOf(
            "account" to MDKConfig.getInstance().currentAccount.uid,
            "token" to MDKConfig.getInstance().currentAccount.token
        )
        val order = hashMapOf(
            "order_no" to orderId,
            "who" to who,
            "game" to MDKConfig.getInstance().gameConfig.gameKey,
            "uid" to MDKConfig.getInstance().gameConfig.roleId,
            "region" to MDKConfig.getInstance().gameConfig.region
        )

        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .checkOrder(HttpCompleteUtils.completeNotSign(order.toMutableMap()))
        )
    }

    override fun createOrder(
        deviceId: String?,
        country: String?,
        gameOrderId: String?,
        payPlat: String?,
        payType: String?,
        currency: String?,
        amount: Int,
        productId: String?,
        productName: String?,
        productDesc: String?,
        notifyUrl: String?,
        priceTier: String?,
        expend: String?
    ): Observable<CreateOrderEntity> {
        val who = hashMapOf(
            "account" to MDKConfig.getInstance().currentAccount.uid,
            "token" to MDKConfig.getInstance().currentAccount.token
        )

        // channel_id is fixed at 1, amount is passed as an Int, and nullable parameters go into
        // the map as they are.
        val order = hashMapOf(
            "account" to MDKConfig.getInstance().currentAccount.uid,
            "pay_plat" to payPlat,
            "pay_type" to payType,
            "country" to country,
            "currency" to currency,
            "amount" to amount,
            "game" to MDKConfig.getInstance().gameConfig.gameKey,
            "region" to MDKConfig.getInstance().gameConfig.region,
            "uid" to MDKConfig.getInstance().gameConfig.roleId,
            "goods_title" to productName,
            "goods_extra" to productDesc,
            "goods_id" to productId,
            "client_type" to SDKInfo.getClientType(),
            "device" to deviceId,
            "note" to expend,
            "channel_id" to 1,
            "delivery_url" to notifyUrl
        )
        // price_tier is added only when non-empty, and before signing, so it is covered by the
        // sign when present.
        if(!TextUtils.isEmpty(priceTier)){
            order.set("price_tier",priceTier)
        }
        val body = hashMapOf<String, Any>("who" to who, "order" to order)

        // The sign covers the order map alone, not who, and is computed after every order field is
        // set; any order field added after this line would not be signed.
        body["sign"] = Tools.sign(order, MDKConfig.getInstance().gameConfig.appKey)

        // Whether today's stored list of accounts that muted the pay limit tip contains the current account
        val simpleDate = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        // The key is an eight-digit year-month-day string in the device's time zone, so the list
        // changes at local midnight.
        val date = simpleDate.format(Date(System.currentTimeMillis()))
        var flag = false
        // The stored value is expected to be a JSON object mapping such date strings to arrays of
        // account uids.
        var json = PreferenceTools.getString(MDKConfig.getInstance().activity,"mihoyo_pay_limit_tips_key")
        try {
            if (!TextUtils.isEmpty(json)){
                val jsonObject = JSONObject(json)
                // getJSONArray throws JSONException when today's key is absent, and the catch
                // below then leaves flag false.
                val jsonArray = jsonObject.getJSONArray(date)
                for (i in 0 until jsonArray.length()){
                    if (jsonArray.get(i) == MDKConfig.getInstance().currentAccount.uid){
                        flag = true
                    }
                }
            }
        }catch (e: JSONException){

        }

        // The flag is false when nothing is stored, when today has no entry, when the JSON fails
        // to parse, or when the uid is not listed.
        body.put("do_not_notice_again",flag)

        return HttpUtils.compose(
            HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin)
                .createOrder(HttpCompleteUtils.completeNotSign(body.toMutableMap()))
        )
    }
}
