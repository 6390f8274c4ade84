/*
 * Result of a payment order check, with the goods number, title, amount and a numeric status read
 * through flag properties.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PayCheckOrderEntity {

    @Expose
    @SerializedName("goods_num")
    var productNumber = 0

    var status = 0
    var amount: String = ""

    @Expose
    @SerializedName("goods_title")
    var productName: String = ""

    /**
     * Status 900 or 3 means success. Any status other than 900, 3, 901, 902 or 903 matches none of
     * these flags.
     */
    val isSuccessful: Boolean
        get() = status == 900 || status == 3

    val isTimeOut: Boolean
        get() = status == 901

    val isCancel: Boolean
        get() = status == 902

    val isFailed: Boolean
        get() = status == 903
}
