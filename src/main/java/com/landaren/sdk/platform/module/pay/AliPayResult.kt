/*
 * Reads a raw result map once at construction and copies the values under resultStatus, result and
 * memo into mutable fields. The boolean checks then compare resultStatus with fixed code strings.
 */
package com.landaRen.sdk.platform.module.pay

import android.text.TextUtils

class AliPayResult(rawResult: Map<String, String>) {
    /**
     * Each field keeps its empty-string default when the map has no such key, and any other keys
     * in the map are ignored.
     */
    var resultStatus: String? = ""
    var result: String? = ""
    var memo: String? = ""

    init {
        try {
            for (key in rawResult.keys) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult[key]
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult[key]
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult[key]
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The checks are recomputed from resultStatus on every read, so a later assignment to the
     * field changes their outcome; a null status matches none of the codes.
     */
    val isSuccess: Boolean
        get() = TextUtils.equals(resultStatus, "9000")

    val isCancel: Boolean
        get() = TextUtils.equals(resultStatus, "6001")

    val isRepay: Boolean
        get() = TextUtils.equals(resultStatus, "6002") || TextUtils.equals(resultStatus, "5000")

    val isPaying: Boolean
        get() = TextUtils.equals(resultStatus, "8000")

    /**
     * Returns the text between "key={" and the last "}" in [content].
     */
    private fun gatValue(content: String, key: String): String {
        val symbol = "$key={"
        val start = content.indexOf(symbol) + symbol.length
        val end = content.lastIndexOf("}")
        return content.substring(start, end)
    }

    override fun toString(): String {
        return "AliPayResult(resultStatus=$resultStatus, result=$result, memo=$memo)"
    }


}
