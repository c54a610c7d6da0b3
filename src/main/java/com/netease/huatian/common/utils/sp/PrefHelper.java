/*
 * Static entry point for key-value settings. Most reads and writes pass through the swappable
 * preference field, which by default is DefaultPreference. Blank keys are ignored: getters return
 * the default and setters do nothing. Scoped methods join scope and key into one stored key.
 * putFloat2, remove2 and the named-file putBoolean go straight to SharedPreferences and skip the
 * preference field.
 */
package com.netease.huatian.common.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.common.utils.string.StringUtils;

public class PrefHelper {

    /**
     * Public and mutable, so code elsewhere can swap in another backend; every *2, *3 and scoped
     * method goes through whatever object is assigned here at call time.
     */
    public static IPreference preference = new DefaultPreference();

    public interface IPreference {
        boolean getBoolean(String key, boolean defaultValue);

        int getInt(String key, int defaultValue);

        long getLong(String key, long defaultValue);

        String getString(String key, String defaultValue);

        void putBoolean(String key, boolean defaultValue);

        void putInt(String key, int value);

        void putLong(String key, long value);

        void putString(String key, String value);
    }

    /**
     * A null or empty key returns the default without touching storage.
     */
    public static boolean getBoolean2(String key, boolean defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return preference.getBoolean(key, defaultValue);
    }

    public static int getInt2(String key, int defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        return preference.getInt(key, defaultValue);
    }

    public static long getLong2(String key, long defaultValue) {
        if (StringUtils.isEmpty(key)) {
            return defaultValue;
        }
        return preference.getLong(key, defaultValue);
    }

    /**
     * Same default-file lookup as DefaultPreference.getPrefs, used here by the methods that skip
     * the preference field.
     */
    static SharedPreferences getPrefs() {
        return getSharedPrefs(null);
    }

    /**
     * A null or empty name selects the default preferences file; any other name opens a private
     * file with that name.
     */
    public static SharedPreferences getSharedPrefs(String prefsName) {
        if (TextUtils.isEmpty(prefsName)) {
            return PreferenceManager.getDefaultSharedPreferences(AppUtil.getApplication());
        } else {
            return AppUtil.getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
    }

    public static String getString2(String key, String defaultValue) {
        if (StringUtils.isEmpty(key)) {
            return defaultValue;
        }
        return preference.getString(key, defaultValue);
    }

    /**
     * 根据域和键获取数据。
     * @param scope
     * @param key
     * @param def
     * @return
     */
    public static String getScopedString(String scope, String key, String def){
        if (StringUtils.isEmpty(key)) {
            return def;
        }
        if (StringUtils.isEmpty(scope)) {
            return def;
        }
        // Scope "user" with key "name" reads from "user_name". Scope "a_b" with key "c" and scope
        // "a" with key "b_c" both become "a_b_c", so the two collide.
        String scopeKey = new StringBuilder(scope).append("_").append(key).toString();
        return preference.getString(scopeKey, def);
    }

    public static void putBoolean3(String key, boolean defaultValue) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        preference.putBoolean(key, defaultValue);
    }

    /**
     * Writes directly to the default file rather than through preference, so a swapped-in backend
     * never sees floats.
     */
    public static void putFloat2(String key, float value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        try {
            getPrefs().edit().putFloat(key, value).apply();
        } catch (Exception e) {
            L.error(e);
        }
    }

    public static void putInt2(String key, int value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        preference.putInt(key, value);
    }

    public static void putLong2(String key, long value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        preference.putLong(key, value);
    }

    public static void putString3(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        preference.putString(key, value);
    }

    /**
     * 保存键值对到域中。
     * @param scope
     * @param key
     * @param value
     */
    public static void putScopedString(String scope, String key, String value){
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (TextUtils.isEmpty(scope)) {
            return;
        }
        // Builds the same scope_key form as getScopedString, so values written here are read back
        // there. A null value is passed on to the backend as it is.
        String scopeKey = new StringBuilder(scope).append("_").append(key).toString();

        preference.putString(scopeKey, value);
    }

    /** Writes {@code value} under {@code key} into the preferences file {@code prefsName}. */
    public static void putBoolean(String prefsName, String key, boolean value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        getSharedPrefs(prefsName).edit().putBoolean(key, value).apply();
    }

    /**
     * There is no blank-key check and the write skips the preference field; failures are logged.
     */
    public static void remove2(String key) {
        try {
            getPrefs().edit().remove(key).apply();
        } catch (Exception e) {
            L.error(e);
        }
    }
}
