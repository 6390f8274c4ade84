/*
 * Builds the captcha pre-verify payload by copying challenge, gt and success from the wrapped
 * MMTData into a JSONObject.
 */
package com.landaRen.sdk.platform.entity

import org.json.JSONObject

data class PreVerifyEntity(
  val action: String,
  val id: String,
  val geetest: CreateMMTEntity.MMTData
) {

  fun toJSONObject() = JSONObject().apply {
    put("challenge", geetest.challenge)
    put("gt", geetest.gt)
    put("success", geetest.success)
  }
}
