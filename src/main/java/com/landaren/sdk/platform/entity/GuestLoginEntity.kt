/*
 * Gson fills guestId, and obtainGuest turns it into a guest Account stamped with the current time.
 * The account is marked new when newly is set.
 */
package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaRen.sdk.platform.common.utils.MDKTools

class GuestLoginEntity {

    @Expose
    @SerializedName("guest_id")
    val guestId = -1L
    /**
     * No Gson annotations and a private setter mean this stays false unless something writes the
     * field directly.
     */
    var newly = false
        private set

    fun obtainGuest(): Account {
        val account = Account()
        // The display account name is a string looked up by key rather than a real user name.
        account.loginAccount = MDKTools.getString("guest_login_tips")
        account.uid = guestId.toString()
        // 3 marks a guest account
        account.type = Account.TYPE_GUEST
        account.loginTime = System.currentTimeMillis()
        if (newly) {
            account.setNewAccount()
        }
        return account
    }

}
