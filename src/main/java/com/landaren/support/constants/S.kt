/*
 * Two fixed user-facing strings, as compile-time constants readable from Kotlin and Java.
 */
package com.landaRen.support.constants

/** Texts for network failures that reach the user as toasts. */
object S {
    const val unknowHost = "网络连接失败，请检查网络后重试"
    const val httpTimeOut = "网络请求超时，请稍后重试"
}
