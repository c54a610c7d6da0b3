/*
 * Counts message length with known emoji codes as one character, and HTML-escapes text.
 */
package com.netease.vshow.android.sdk.utils;

import android.text.TextUtils;

/**
 * 聊天文字：长度按字计（一个表情代码算一个字），发送前做HTML转义
 */
public class MessageTextUtils {

	public static int getRealLength(String message) {
		int length = 0;
		int i = 0;
		while (i < message.length()) {
			if (message.charAt(i) == '[') {
				int end = message.indexOf(']', i);
				// Only codes present in EmojiManager's map count once: "a[smile]b" is 3 if
				// "[smile]" is a key, else 9; an unclosed "[" counts as one character.
				if (end > i && EmojiManager.getInstance().emojiMap.containsKey(message.substring(i, end + 1))) {
					length++;
					i = end + 1;
					continue;
				}
			}
			length++;
			i++;
		}
		return length;
	}

	public static String encode(String message) {
		return TextUtils.htmlEncode(message);
	}
}
