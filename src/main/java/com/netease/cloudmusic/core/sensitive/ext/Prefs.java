/*
 * Wraps one SharedPreferences file, opened in private mode from the application context, behind a
 * lazily created singleton with typed getters and setters.
 */
package com.netease.cloudmusic.core.sensitive.ext;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * SharedPreferences 单例封装
 */
public class Prefs {
    private static Prefs     instance;
    private static SharedPreferences preferences;

    private Prefs(@NonNull Context context, @NonNull String name) {
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call opens the file; later calls return that same instance and ignore their
     * context and name.
     */
    public static Prefs getInstance(@NonNull Context context, @NonNull String name) {
        if (instance == null) {
            instance = new Prefs(context, name);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() updates memory at once and persists in the background, so the next getter
        // already sees the value.
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
