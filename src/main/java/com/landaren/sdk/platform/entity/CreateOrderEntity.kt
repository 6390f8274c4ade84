/*
 * Order details returned after creating an order and filled by Gson; currency and amount have no
 * SerializedName, so their JSON keys are their own names.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CreateOrderEntity {
    /**
     * The setter is private, so only deserialization changes this value; it stays false when the
     * key is absent.
     */
    @Expose
    @SerializedName("display_dont_show_again")
    var showCheckBox: Boolean = false
        private set

    @Expose
    @SerializedName("order_no")
    val orderNo: String = ""

    val currency: String = ""

    val amount: String = ""

    @Expose
    @SerializedName("foreign_serial")
    val foreignSerial: String = ""

    @Expose
    @SerializedName("encode_order")
    val encodeOrder: String = ""

    @Expose
    @SerializedName("notice_amount")
    val noticeAmount: String = ""

    /**
     * Lists every field, including encodeOrder, so any log of this string shows them all.
     */
    override fun toString(): String {
        return "CreateOrderEntity(orderNo='$orderNo', currency='$currency', amount='$amount', foreignSerial='$foreignSerial', encodeOrder='$encodeOrder', noticeAmount='$noticeAmount', showCheckBox='$showCheckBox')"
    }
}
