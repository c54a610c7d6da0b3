/*
 * Reads and writes booleans, longs and strings in one private preferences file, opened from the
 * given context on every call; the context must not be null.
 */
package com.netease.util.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of payments and groups, kept in their own preferences file.
 */
public class PaySettings {
    /**
     * Changing this name leaves values saved under the old file unreadable here.
     */
    private static final String NAME = "pay_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns defaultValue when the key is absent; a key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and saves to disk in the background, so a get
        // right after sees the new value even before it is written.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
