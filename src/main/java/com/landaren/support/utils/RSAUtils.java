/*
 * Encrypts short text for the server with its RSA public key. Whitespace is stripped from the
 * Base64 key text, which is decoded as X.509 and turned into a PublicKey by KeyFactory. The data's
 * UTF-8 bytes are then encrypted in one doFinal call and returned as one-line Base64. Any failure
 * on the way is caught and logged through LogUtils instead of thrown.
 */
package com.landaRen.support.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {

    /**
     * Raw RSA: the data, read as a big-endian number, raised to the public exponent. Android's
     * plain "RSA" means the same, so one input always gives one cipher text.
     */
    private static final String TRANSFORMATION = "RSA/ECB/NoPadding";

    private RSAUtils() {
    }

    /**
     * Encrypts the UTF-8 bytes of data with a public key given as Base64 X.509 (the key text may
     * hold line breaks). Returns the cipher text in Base64 on one line; for a 1024-bit key it
     * decodes to 128 bytes. A key that cannot be read, or data too long for it, is logged and
     * gives "", which the server refuses like a wrong value.
     */
    public static String encryptByPublicKey(String data, String publicKey) {
        try {
            // Whitespace is removed first, so a key body split over several lines decodes as one
            // block.
            byte[] keyBytes = Base64.decode(publicKey.replaceAll("\\s", ""), Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // String.valueOf turns null data into the text "null", which is encrypted like any
            // other text.
            byte[] encrypted = cipher.doFinal(String.valueOf(data).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e("RSA encryption failed: " + e);
            return "";
        }
    }
}
