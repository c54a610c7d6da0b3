/*
 * Returns the ANDROID_ID secure setting; KeyboardUtils.getFingerprint combines this value, not the
 * telephony device ID, with the model.
 */
package com.netease.vshow.android.sdk.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备号：取系统的 ANDROID_ID
 */
public class DeviceIdUtils {

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
