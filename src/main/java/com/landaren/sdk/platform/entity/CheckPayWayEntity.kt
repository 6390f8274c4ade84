/*
 * Holds the payment platforms returned by the server, each with a marketing event and a list of
 * pay types, and passes them between components as Parcelables. Gson fills payPlats from the
 * pay_plats key. Each nested class's parcel constructor must read its fields in exactly the order
 * its writeToParcel writes them. The three getAliPay accessors scan the list for the first
 * platform named alipay and read from its event. They return an empty string or false when no such
 * platform exists.
 */
package com.landaRen.sdk.platform.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CheckPayWayEntity() : Parcelable {

    @Expose
    @SerializedName("pay_plats")
    var payPlats: List<PayPlat> = emptyList()

    constructor(parcel: Parcel) : this() {
        // createTypedArrayList yields null when a null list was written, so an empty list is
        // substituted.
        payPlats = parcel.createTypedArrayList(PayPlat.CREATOR) ?: emptyList()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(payPlats)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Matches the name exactly and stops at the first hit, so any later alipay entries are
     * ignored; the two getters below behave the same way.
     */
    fun getAliPayMarketingKey():String {
        payPlats.forEach{
            if (it.name == "alipay") {
                return it.event.key
            }
        }
        return ""
    }

    fun getAliPayMarketingContent():String {
        payPlats.forEach{
            if (it.name == "alipay") {
                return it.event.content
            }
        }
        return ""
    }

    fun getAliPayChecked():Boolean {
        payPlats.forEach{
            if (it.name == "alipay") {
                // Only the exact string "true" counts; "TRUE", "1" or an empty value all give
                // false.
                return it.event.checked == "true"
            }
        }
        return false
    }

    companion object CREATOR : Parcelable.Creator<CheckPayWayEntity> {
        override fun createFromParcel(parcel: Parcel): CheckPayWayEntity {
            return CheckPayWayEntity(parcel)
        }

        override fun newArray(size: Int): Array<CheckPayWayEntity?> {
            return arrayOfNulls(size)
        }
    }

    class PayPlat() : Parcelable {
        var name = ""

        var event = Event()

        @Expose
        @SerializedName("pay_type")
        var payTypes: List<PayType> = emptyList()

        /**
         * Reads name, event and then payTypes, mirroring writeToParcel; changing the order on
         * either side misreads the parcel.
         */
        constructor(parcel: Parcel) : this() {
            name = parcel.readString() ?: ""
            // A missing event becomes a blank Event, so the AliPay getters never dereference null.
            event = parcel.readParcelable(Event::class.java.classLoader) ?: Event()
            payTypes = parcel.createTypedArrayList(PayType.CREATOR) ?: emptyList()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeParcelable(event, flags)
            parcel.writeTypedList(payTypes)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PayPlat> {
            override fun createFromParcel(parcel: Parcel): PayPlat {
                return PayPlat(parcel)
            }

            override fun newArray(size: Int): Array<PayPlat?> {
                return arrayOfNulls(size)
            }
        }

    }

    class PayType() : Parcelable {
        var name = ""

        constructor(parcel: Parcel) : this() {
            name = parcel.readString() ?: ""
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PayType> {
            override fun createFromParcel(parcel: Parcel): PayType {
                return PayType(parcel)
            }

            override fun newArray(size: Int): Array<PayType?> {
                return arrayOfNulls(size)
            }
        }

    }

    class Event() : Parcelable {
        /**
         * Defaults to an empty string, like content and key, and the AliPay getters return these
         * defaults when the server omits the field.
         */
        var checked = ""

        var content = ""

        var key = ""

        /**
         * The order here (checked, content, key) must match writeToParcel.
         */
        constructor(parcel: Parcel) : this() {
            checked = parcel.readString() ?: ""
            content = parcel.readString() ?: ""
            key = parcel.readString() ?: ""
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(checked)
            parcel.writeString(content)
            parcel.writeString(key)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Event> {
            override fun createFromParcel(parcel: Parcel): Event {
                return Event(parcel)
            }

            override fun newArray(size: Int): Array<Event?> {
                return arrayOfNulls(size)
            }
        }

    }

}
