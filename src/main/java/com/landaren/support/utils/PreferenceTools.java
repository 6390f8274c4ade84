/*
 * Reads and writes booleans, ints and strings in private SharedPreferences files. Every method
 * goes through prefs, which opens the named file in MODE_PRIVATE, or gives null when there is no
 * context. Getters then fall back to fixed defaults, and savers do nothing. Writes use apply, so
 * the in-memory values change at once and reach disk in the background.
 */
package com.landaRen.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in SharedPreferences. Without a file name they go to the SDK's own file.
 * A null context reads as the default value and saves nothing.
 */
public class PreferenceTools {

    /**
     * The file used by every method that takes no file name.
     */
    private static final String DEFAULT_FILE = "sdk_preferences";

    private PreferenceTools() {
    }

    private static SharedPreferences prefs(Context context, String name) {
        if (context == null) {
            LogUtils.w("preferences used without a context");
            return null;
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** False when never saved. */
    public static boolean getBoolean(Context context, String key) {
        SharedPreferences sp = prefs(context, DEFAULT_FILE);
        // A missing context and a stored false both read as false.
        return sp != null && sp.getBoolean(key, false);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = prefs(context, DEFAULT_FILE);
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    /** -1 when never saved. */
    public static int getInt(Context context, String key) {
        SharedPreferences sp = prefs(context, DEFAULT_FILE);
        // A saved -1 reads the same as a value never saved.
        return sp == null ? -1 : sp.getInt(key, -1);
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences sp = prefs(context, DEFAULT_FILE);
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    /** "" when never saved. */
    public static String getString(Context context, String key) {
        return getString(context, DEFAULT_FILE, key);
    }

    /** Reads from the preferences file called name; "" when never saved. */
    public static String getString(Context context, String name, String key) {
        SharedPreferences sp = prefs(context, name);
        // SharedPreferences.getString throws ClassCastException when the key holds a value of
        // another type.
        return sp == null ? "" : sp.getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        saveString(context, DEFAULT_FILE, key, value);
    }

    /** Writes to the preferences file called name. */
    public static void saveString(Context context, String name, String key, String value) {
        SharedPreferences sp = prefs(context, name);
        if (sp != null) {
            // A null value passed to putString removes the key, so it reads as "" afterwards.
            sp.edit().putString(key, value).apply();
        }
    }

    /**
     * This removes the key from the default file only, whatever type is stored under it.
     */
    public static void removeString(Context context, String key) {
        SharedPreferences sp = prefs(context, DEFAULT_FILE);
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }
}
