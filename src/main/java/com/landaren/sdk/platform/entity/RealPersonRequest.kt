/*
 * Carries the nullable ticket sent in a real-person check request.
 */
package com.landaRen.sdk.platform.entity

data class RealPersonRequest(
  val ticket: String?
)
