/*
 * Each call derives the key material again and builds a new Cipher, so no cipher state is shared
 * between calls or threads. The same package name always yields the same key, so values stored
 * earlier can be decrypted later.
 */
package com.torvinor.support.base.utils

import android.content.Context
import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * AES-128/CBC with a key and IV derived from the app's package name. The IV is fixed per app, so
 * the same text always gives the same cipher text and a stored value can be looked up by it.
 */
object AESUtils {

    private const val TRANSFORMATION = "AES/CBC/PKCS5Padding"

    /** Base64 (NO_WRAP) of the cipher text; null and "" are given back as they are. */
    @JvmStatic
    fun encrypt(context: Context, text: String?): String? {
        // Empty text is returned without encryption, so "" and null pass through encrypt and
        // decrypt unchanged.
        if (text.isNullOrEmpty()) return text
        val bytes = cipher(context, Cipher.ENCRYPT_MODE).doFinal(text.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /** The inverse of [encrypt]; throws when [text] is not a cipher text of this app. */
    @JvmStatic
    fun decrypt(context: Context, text: String?): String? {
        if (text.isNullOrEmpty()) return text
        // Text that is not valid Base64 throws IllegalArgumentException, and a wrong key or bad
        // padding throws a crypto exception. Neither is caught here.
        val bytes = cipher(context, Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP))
        return String(bytes, Charsets.UTF_8)
    }

    private fun cipher(context: Context, mode: Int): Cipher {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(context.packageName.toByteArray(Charsets.UTF_8))
        return Cipher.getInstance(TRANSFORMATION).apply {
            // SHA-256 gives 32 bytes. Bytes 0 to 15 are the AES-128 key and bytes 16 to 31 are the
            // IV, so the two never overlap.
            init(mode, SecretKeySpec(digest, 0, 16, "AES"), IvParameterSpec(digest, 16, 16))
        }
    }
}
