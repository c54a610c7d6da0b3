/*
 * Reads typed values from a Bundle, or a string extra from an Intent, returning the caller's
 * default when the container is null, when StringUtils.isEmpty judges the key empty, or when the
 * key is absent. A getter reads the value only after all three checks pass.
 */
package com.netease.huatian.common.utils;

import android.content.Intent;
import android.os.Bundle;

import com.netease.huatian.common.utils.string.StringUtils;

/**
 * 从Bundle获取常用类型值，都是安全的，为空的话就返回默认值
 */
public class BundleUtils {

	public static boolean getBooleanOrDefault(Bundle bundle, String key,
			boolean defaultValue) {
		if (bundle != null) {
			if (!StringUtils.isEmpty(key) && bundle.containsKey(key)) {
				return bundle.getBoolean(key);
			}
		}
		return defaultValue;
	}

	public static String getStringExtraOrDefault(Intent intent, String key,
			String defaultValue) {
		if (intent != null) {
			if (!StringUtils.isEmpty(key) && intent.hasExtra(key)) {
				return intent.getStringExtra(key);
			}
		}
		return defaultValue;
	}

	public static String getStringOrDefault(Bundle bundle, String key,
			String defaultValue) {
		if (bundle != null) {
			if (!StringUtils.isEmpty(key) && bundle.containsKey(key)) {
				// A key stored with a null value passes containsKey, so null comes back here
				// instead of defaultValue.
				return bundle.getString(key);
			}
		}
		return defaultValue;
	}

	public static int getIntOrDefault(Bundle bundle, String key, int defaultValue) {
		if (bundle != null && !StringUtils.isEmpty(key) && bundle.containsKey(key)) {
			// Passing defaultValue again means a key that holds another type still yields the
			// default.
			return bundle.getInt(key, defaultValue);
		}
		return defaultValue;
	}

	public static long getLongOrDefault(Bundle bundle, String key, long defaultValue) {
		if (bundle != null && !StringUtils.isEmpty(key) && bundle.containsKey(key)) {
			return bundle.getLong(key, defaultValue);
		}
		return defaultValue;
	}

	public static float getFloatOrDefault(Bundle bundle, String key, float defaultValue) {
		if (bundle != null && !StringUtils.isEmpty(key) && bundle.containsKey(key)) {
			return bundle.getFloat(key, defaultValue);
		}
		return defaultValue;
	}
}
