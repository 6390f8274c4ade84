/*
 * Holds the nullable token returned by a real-person check response.
 */
package com.landaRen.sdk.platform.entity

data class RealPersonEntity(
  val token: String?
)
