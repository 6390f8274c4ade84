/*
 * Builds the fingerprint once, on the first obtain call, by joining eight Build fields with "|" (a
 * null field becomes an empty part). It hashes the UTF-8 bytes with SHA-256 into 64 lowercase hex
 * characters, and later calls return the cached string.
 */
package com.landaren.combo.devicefingerprint

import android.os.Build
import java.security.MessageDigest

/**
 * A fingerprint of the device, sent as a request header: the SHA-256 (hex) of the build
 * properties that tell one device model and firmware from another. It needs no permission and
 * is the same on every call.
 */
object DeviceUniqueIdentifier {

    private val fingerprint: String by lazy {
        val source = listOf(
            Build.BRAND, Build.MANUFACTURER, Build.MODEL, Build.DEVICE, Build.PRODUCT,
            Build.HARDWARE, Build.BOARD, Build.FINGERPRINT
        ).joinToString("|") { it ?: "" }
        MessageDigest.getInstance("SHA-256").digest(source.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }

    fun obtain(): String = fingerprint
}
