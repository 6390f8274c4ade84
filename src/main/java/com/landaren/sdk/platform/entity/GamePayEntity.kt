/*
 * Carries one payment request: an integer amount, product and order strings, and a notify URL. It
 * is passed between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel
 * must use the same field order, which is amount first and then six strings, or fields are read
 * into the wrong properties.
 */
package com.landaRen.sdk.platform.entity

import android.os.Parcel
import android.os.Parcelable

class GamePayEntity(
    val amount: Int,
    val productName: String = "",
    val productId: String? = "",
    val productDesc: String? = "",
    val orderId: String? = "",
    val notifyUrl: String? = "",
    val expend: String? = ""
        ) : Parcelable {

    /**
     * Treats amount as the value in hundredths and puts the decimal point before the last two
     * digits. For example, 1234 gives "12.34" and 5 is padded to "005", which gives "0.05".
     */
    val amountStr: String
        get() {
            var amountStr = amount.toString()
            if (amountStr.length < 3) {
                // Padding to three digits makes sure at least one digit is left before the point
                // once the last two are split off.
                amountStr = addZero(amountStr, 3 - amountStr.length)
            }
            return "${amountStr.substring(0, amountStr.length - 2)}.${amountStr.substring(amountStr.length - 2)}"
        }

    /**
     * Adds count zeros to the front, one per recursive call, and returns str unchanged once count
     * reaches zero or below.
     */
    private fun addZero(str: String, count: Int): String {
        return if (count > 0) {
            addZero("0$str", count - 1)
        } else {
            str
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(amount)
        parcel.writeString(productName)
        parcel.writeString(productId)
        parcel.writeString(productDesc)
        parcel.writeString(orderId)
        parcel.writeString(notifyUrl)
        parcel.writeString(expend)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GamePayEntity?> = object : Parcelable.Creator<GamePayEntity?> {
            override fun createFromParcel(parcel: Parcel): GamePayEntity {
                // productName is read with !!, so a null written in that position throws
                // NullPointerException instead of building the object.
                return GamePayEntity(
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<GamePayEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
