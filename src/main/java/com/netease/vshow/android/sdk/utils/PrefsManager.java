/*
 * Lazily created singleton that hands out one PreferenceHelper built from the application context;
 * it is a separate helper from PreferenceManager's but reads and writes the same file.
 */
package com.netease.vshow.android.sdk.utils;

import android.content.Context;

/**
 * 取得直播配置文件的入口
 */
public class PrefsManager {

	private static PrefsManager instance;
	private final PreferenceHelper preferences;

	private PrefsManager(Context context) {
		preferences = new PreferenceHelper(context);
	}

	public static synchronized PrefsManager getInstance(Context context) {
		if (instance == null) {
			instance = new PrefsManager(context.getApplicationContext());
		}
		return instance;
	}

	public PreferenceHelper getPreferences() {
		return preferences;
	}
}
