package com.landaRen.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Reply to an account check: whether the account exists, or that a man-machine check must be
 * passed before the server answers.
 */
class CheckAccountEntity {
    @Expose
    @SerializedName("exist")
    var exist = false

    @Expose
    @SerializedName("mmt_required")
    var mmtRequred = false
}
