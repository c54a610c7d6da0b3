/*
 * Collects device helpers: hides the soft keyboard, gets the default display and its size, and
 * reports the model, the telephony device ID, a fingerprint, the app version and a User-Agent.
 * Several methods are aliases of one another, and getUserAgent feeds the headers HttpRequestUtil
 * sends.
 */
package com.netease.vshow.android.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;

/**
 * 软键盘、屏幕和设备信息
 */
public class KeyboardUtils {

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing when the service or view is missing; the view only supplies the window
		// token.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hide(Context context, View view) {
		hideKeyboard(context, view);
	}

	public static void hideSoftInput(Context context, View view) {
		hideKeyboard(context, view);
	}

	public static Display getDisplay(Context context) {
		// Any context gives the default display through WindowManager.
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	public static Display getDefaultDisplay(Context context) {
		return getDisplay(context);
	}

	public static Point getDisplaySize(Context context) {
		Point size = new Point();
		// Fills a Point with the display's width and height in pixels.
		getDisplay(context).getSize(size);
		return size;
	}

	public static Point getScreenSize(Context context) {
		return getDisplaySize(context);
	}

	/** 机型名，如 "Nexus 5" */
	public static String getDeviceId() {
		return Build.MODEL;
	}

	/** 手机的设备号（IMEI）：注册时取图片验证码用的也是它 */
	public static String getDeviceId(Context context) {
		// Unlike getDeviceId() with no arguments, which returns the model name, this asks
		// TelephonyManager for the device ID.
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	/** 设备指纹：设备号和机型的摘要 */
	public static String getFingerprint(Context context) {
		// Concatenates ANDROID_ID and the model before passing the string to CryptoUtils.encrypt,
		// so the value changes if either part changes.
		return CryptoUtils.encrypt(DeviceIdUtils.getDeviceId(context) + Build.MODEL);
	}

	public static String getUserAgent(Context context) {
		String userAgent;
		try {
			userAgent = WebSettings.getDefaultUserAgent(context);
		} catch (Exception e) {
			// Falls back to the JVM's http.agent property, or an empty string, if the WebView user
			// agent cannot be read.
			userAgent = System.getProperty("http.agent", "");
		}
		// A fixed product token and the version name are appended; with no version name the string
		// ends in a bare slash.
		return userAgent + " vshow/" + getVersionName(context);
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Empty string when package info or its versionName is unavailable.
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// 0 when package info cannot be read.
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Asks for the app's own package with no flags; any exception becomes null so the
			// version getters fall back to their defaults.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}
