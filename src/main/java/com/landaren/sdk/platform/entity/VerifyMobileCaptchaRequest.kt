package com.landaRen.sdk.platform.entity

/**
 * 校验手机验证码
 */
open class VerifyMobileCaptchaRequest(
  actionTicket: String,
  actionType: String,
  val captcha: String
) : EmailCaptchaRequest(actionTicket, actionType)
