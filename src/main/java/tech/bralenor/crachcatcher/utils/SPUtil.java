/*
 * Caches one SharedPreferences wrapper per file name and offers string reads, synchronous writes
 * and asynchronous removals; the default file is crash_catcher in private mode.
 */
package tech.bralenor.crachcatcher.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import tech.bralenor.crachcatcher.CrashCatcher;

public class SPUtil {
    private SharedPreferences preferences;

    private static final Map<String, SPUtil> instances = new HashMap<>();

    /**
     * Requires CrashCatcher.init to have run, since the context comes from it.
     */
    private SPUtil(String spName, int mode) {
        preferences = CrashCatcher.getInstance().getContext().getSharedPreferences(spName, mode);
    }

    public static SPUtil getDefault() {
        return getInstance("crash_catcher", Context.MODE_PRIVATE);
    }

    /**
     * Keyed by name only, so a later call with the same name but another mode returns the first
     * instance.
     */
    public static SPUtil getInstance(String name, int mode) {
        SPUtil preferenceUtil = instances.get(name);
        if (preferenceUtil == null) {
            synchronized (SPUtil.class) {
                preferenceUtil = instances.get(name);
                if (preferenceUtil == null) {
                    preferenceUtil = new SPUtil(name, mode);
                    instances.put(name, preferenceUtil);
                }
            }
        }
        return preferenceUtil;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void remove2(String key) {
        preferences.edit().remove(key).apply();
    }

    public void putString2(String key, String value) {
        // commit writes to disk before returning, which matters when saving during a crash just
        // before the process ends.
        preferences.edit().putString(key, value).commit();
    }

}
