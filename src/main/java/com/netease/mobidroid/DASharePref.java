/*
 * Keeps one process-wide instance that reads and writes long and string values in private
 * SharedPreferences files, chosen by file name and key. getInstance stores the passed context in a
 * static field. Every later read or write therefore uses the context from the most recent call.
 * getInstance must run before any accessor.
 */
package com.netease.mobidroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

public class DASharePref {
    private DASharePref() {};

    private static class SingletonHolder {
        private static final DASharePref INSTANCE = new DASharePref();
    }
    /**
     * Shared by the single instance. It is replaced on every getInstance call and stays null until
     * the first one.
     */
    private static Context context;
    public static final  DASharePref getInstance(@NonNull Context context) {
        DASharePref.context = context;
        return DASharePref.SingletonHolder.INSTANCE;
    }

    private SharedPreferences getPrefs(String prefName) {
        return context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE);
    }

    public long getLong(@NonNull String prefName, @NonNull String key , long defaultVal) {
        SharedPreferences preferences = this.getPrefs(prefName);
        return preferences.getLong(key, defaultVal);
    }

    public String getString(@NonNull String prefName, @NonNull String key, String defaultVal) {
        SharedPreferences preferences = this.getPrefs(prefName);
        return preferences.getString(key, defaultVal);
    }

    public void putLong(@NonNull String prefName, @NonNull String key, long val) {
        SharedPreferences preferences = this.getPrefs(prefName);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, val);
        // commit writes synchronously, so the value is on disk when putLong or putString returns.
        editor.commit();
    }

    public void putString(@NonNull String prefName, @NonNull String key, @NonNull String val) {
        SharedPreferences preferences = this.getPrefs(prefName);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, val);
        editor.commit();
    }
}
