/*
 * Typed getters and setters over one private SharedPreferences file; every PreferenceHelper,
 * including those held by the manager classes and PrefsStore, reads and writes the same file.
 */
package com.netease.vshow.android.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 读写直播的私有配置文件 "vshow"
 */
public class PreferenceHelper {

	private final SharedPreferences prefs;

	public PreferenceHelper(Context context) {
		// The application context keeps the helper from holding an activity; getSharedPreferences
		// returns the same shared object for the same name within the process.
		this.prefs = context.getApplicationContext().getSharedPreferences("vshow", Context.MODE_PRIVATE);
	}

	public String getString(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}

	public void putString(String key, String value) {
		// Each put opens its own editor and commits synchronously on the calling thread; the
		// success flag is ignored, and a null value removes the key.
		prefs.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defaultValue) {
		return prefs.getLong(key, defaultValue);
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}
}
