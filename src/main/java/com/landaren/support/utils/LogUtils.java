/*
 * Writes SDK log lines through android.util.Log at debug, info, warning, error and wtf levels, all
 * under one static tag that init may replace. Every message goes through String.valueOf, so a null
 * message is logged as the text "null".
 */
package com.landaRen.support.utils;

import android.util.Log;

/**
 * The SDK's log, written through android.util.Log under one tag.
 */
public class LogUtils {

    /**
     * This tag is used until init receives a non-empty one; null or empty text leaves it
     * unchanged.
     */
    private static String tag = "sdk";

    private LogUtils() {
    }

    /** Sets the tag every later line is written under. */
    public static void init(String logTag) {
        if (logTag != null && !logTag.isEmpty()) {
            tag = logTag;
        }
    }

    public static void d(String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(Throwable tr) {
        Log.w(tag, tr);
    }

    public static void w(String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void wtf(String msg, Throwable tr) {
        Log.wtf(tag, String.valueOf(msg), tr);
    }
}
