/*
 * Keeps one process-wide AppSettings around a PreferenceHelper. It is created on the first
 * getInstance call from the application context, so later contexts passed in are ignored.
 */
package com.netease.vshow.android.sdk.utils;

import android.content.Context;

/**
 * 直播的设置（如语音输入开关）
 */
public class AppSettings {

	private static AppSettings instance;
	private final PreferenceHelper preferences;

	private AppSettings(Context context) {
		preferences = new PreferenceHelper(context);
	}

	public static synchronized AppSettings getInstance(Context context) {
		if (instance == null) {
			instance = new AppSettings(context.getApplicationContext());
		}
		return instance;
	}

	public PreferenceHelper getPreferences() {
		return preferences;
	}
}
