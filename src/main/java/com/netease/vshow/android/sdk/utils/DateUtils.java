/*
 * Formats a Date, or epoch milliseconds through format, with a caller-given pattern under the
 * Chinese locale.
 */
package com.netease.vshow.android.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtils {

	public static String formatDate(Date date, String pattern) {
		// A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; a
		// bad pattern throws IllegalArgumentException.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String format(long millis, String pattern) {
		return formatDate(new Date(millis), pattern);
	}
}
