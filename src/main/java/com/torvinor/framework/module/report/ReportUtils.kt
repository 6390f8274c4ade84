/*
 * Helpers for sending report batches. One makes an HMAC-SHA1 signature; the other copies a slice
 * of a list with toList, so later changes to the source list leave the slice alone, and a bad
 * range throws from subList.
 */
package com.torvinor.framework.module.report

import android.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** The HMAC-SHA1 of this text under [key], Base64 without line breaks: the report's Authorization. */
internal fun String.sha1(key: String): String {
    val mac = Mac.getInstance("HmacSHA1")
    mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA1"))
    return Base64.encodeToString(mac.doFinal(toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
}

/** A copy of the items of [list] from index [from] (inclusive) to [to] (exclusive). */
internal fun <T> copy(list: List<T>, from: Int, to: Int): List<T> = list.subList(from, to).toList()
