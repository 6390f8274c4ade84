package com.landaRen.sdk.platform.entity

/**
 * 校验邮件验证码
 */
open class VerifyEmailCaptchaRequest(
  actionTicket: String,
  actionType: String,
  val captcha: String
) : EmailCaptchaRequest(actionTicket, actionType)
