/*
 * String helpers: emptiness checks, decoding HTML-escaped server text for display, several aliases
 * of that decoder, and comma joining.
 */
package com.netease.vshow.android.sdk.utils;

import android.text.Html;
import android.text.TextUtils;

import java.util.List;

/**
 * 字符串工具：服务器返回的昵称等文本是HTML转义的，显示前要还原
 */
public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isBlank(String s) {
		// Unlike isEmpty, whitespace-only strings such as "  " also count as blank.
		return s == null || s.trim().length() == 0;
	}

	/** 还原HTML转义的文本 */
	public static String decodeText(String s) {
		if (isEmpty(s)) {
			return "";
		}
		// Html.fromHtml decodes entities and drops tags, e.g. "Tom &amp; Jerry" becomes "Tom &
		// Jerry"; null or empty input returns "".
		return Html.fromHtml(s).toString();
	}

	public static String formatText(String s) {
		return decodeText(s);
	}

	public static String formatNick(String nick) {
		return decodeText(nick);
	}

	public static CharSequence parseText(String s) {
		return decodeText(s);
	}

	public static CharSequence toDisplayText(String s) {
		return decodeText(s);
	}

	/** 用逗号连接 */
	public static String join(List<?> list) {
		// A list of 1 and 2 gives "1,2".
		return TextUtils.join(",", list);
	}
}
