/*
 * Deprecated wrapper around the private "vshow" SharedPreferences file that reads and writes
 * boolean values; each instance looks the file up through the application context.
 */
package com.netease.huatian.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferenceUtils
 * this class is for visiting preferences
 */
@Deprecated
public class SharedPreferenceUtils {
	private SharedPreferences prefs;
	
	public SharedPreferenceUtils(Context context) {
		// Using the application context keeps the wrapper from holding on to the caller's context.
		this.prefs = context.getApplicationContext().getSharedPreferences("vshow", Context.MODE_PRIVATE);
	}
	
	public boolean getBoolean(String key, boolean defaultVal) {
		return prefs.getBoolean(key, defaultVal);
	}
	
	public void putBoolean(String key, boolean val) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(key, val);
		// commit writes synchronously on the calling thread, unlike apply.
		edit.commit();
	}
}
