/*
 * Wraps android.util.Log: log, debug, info and warn write only when AppConfig.DEBUG is true, while
 * error always writes.
 */
package com.netease.vshow.android.sdk.utils;

import android.util.Log;

/**
 * 日志，调试模式下才输出
 */
public class LogUtils {

	public static void log(String tag, String msg) {
		if (AppConfig.DEBUG) {
			// String.valueOf turns a null message into "null" before logging.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void debug(String tag, String msg) {
		if (AppConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void info(String tag, String msg) {
		if (AppConfig.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void warn(String tag, String msg) {
		if (AppConfig.DEBUG) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void error(String tag, String msg) {
		// Not gated on DEBUG, so errors appear in release builds too.
		Log.e(tag, String.valueOf(msg));
	}
}
