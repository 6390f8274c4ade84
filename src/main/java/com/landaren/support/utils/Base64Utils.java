/*
 * Wraps Android's Base64 to give standard-alphabet text, padded, with no line breaks.
 */
package com.landaRen.support.utils;

import android.util.Base64;

public class Base64Utils {

    private Base64Utils() {
    }

    /** Standard Base64 on one line (no line breaks), so the result fits a header or a JSON value. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
