/*
 * Default IPreference backend for PrefHelper, reading and writing the default SharedPreferences
 * file. Each getter returns the caller's default whenever the read throws, and each setter logs
 * and ignores any failure, so no error ever reaches the caller.
 */
package com.netease.huatian.common.utils.sp;

import android.content.SharedPreferences;

import com.netease.huatian.common.log.L;

/**
 * Package: com.netease.huatian.common.utils.sp
 */

public class DefaultPreference implements PrefHelper.IPreference {

    /**
     * Passing null to PrefHelper.getSharedPrefs selects the application's default preferences
     * file, not a named one.
     */
    static SharedPreferences getPrefs() {
        return PrefHelper.getSharedPrefs(null);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        boolean result;
        try {
            // SharedPreferences throws ClassCastException when the key holds a value of another
            // type; that case, like any failure to get the prefs, falls back to defaultValue.
            result = getPrefs().getBoolean(key, defaultValue);
        } catch (Exception e) {
            L.error(e);
            result = defaultValue;
        }
        return result;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        int result;
        try {
            result = getPrefs().getInt(key, defaultValue);
        } catch (Exception e) {
            L.error(e);
            result = defaultValue;
        }
        return result;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        long result;
        try {
            result = getPrefs().getLong(key, defaultValue);
        } catch (Exception e) {
            L.error(e);
            result = defaultValue;
        }
        return result;
    }

    @Override
    public String getString(String key, String defaultValue) {
        String result;
        try {
            result = getPrefs().getString(key, defaultValue);
        } catch (Exception e) {
            L.error(e);
            result = defaultValue;
        }
        return result;
    }

    /**
     * Despite its name, defaultValue is the value that gets stored.
     */
    @Override
    public void putBoolean(String key, boolean defaultValue) {
        try {
            // apply() updates the in-memory copy at once and writes to disk in the background, so
            // a read straight after sees the new value.
            getPrefs().edit().putBoolean(key, defaultValue).apply();
        } catch (Exception e) {
            L.error(e);
        }
    }

    @Override
    public void putInt(String key, int value) {
        try {
            getPrefs().edit().putInt(key, value).apply();
        } catch (Exception e) {
            L.error(e);
        }
    }

    @Override
    public void putLong(String key, long value) {
        try {
            getPrefs().edit().putLong(key, value).apply();
        } catch (Exception e) {
            L.error(e);
        }
    }

    @Override
    public void putString(String key, String value) {
        try {
            getPrefs().edit().putString(key, value).apply();
        } catch (Exception e) {
            L.error(e);
        }
    }

}
