/*
 * Gson model of a notice check response; any key that is absent keeps the default given here.
 */
package com.torvinor.module.notice.entity

import com.google.gson.annotations.SerializedName

class CheckEntity {

    var remind: Boolean = false //是否需要提醒

    @SerializedName("alert_id")
    var alertId: String = "0" //弹窗id

    var alert: Boolean = false //是否需要弹窗

    @SerializedName("extra_remind")
    var importantRemind: Boolean = false // 是否有重要参数提醒下的红点
}
