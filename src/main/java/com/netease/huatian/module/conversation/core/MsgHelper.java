/*
 * Shortens display text: null, empty or text of at most len characters comes back unchanged, while
 * longer text keeps its first len characters plus "...".
 */
package com.netease.huatian.module.conversation.core;

import android.text.TextUtils;

/**
 * 消息处理类
 */
public class MsgHelper {
    public static String truncateText(String text, int len) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        if (text.length() <= len) {
            return text;
        } else {
            return text.substring(0, len) + "...";
        }
    }
}
