package com.netease.huatian.common.utils.base;

import java.util.Locale;

/**
 * Counts as shown in the lists: up to 9999 as they are, from 10000 in 万 (ten thousands) and from
 * 100000000 in 亿 with one decimal ("1.2万", "3万", "1.5亿").
 */
public final class NumberFormatUtil {

    private NumberFormatUtil() {
    }

    public static String formatNumber(long n) {
        if (n < 10000L) {
            return String.valueOf(n);
        }
        if (n < 100000000L) {
            return oneDecimal(n / 10000.0) + "万";
        }
        return oneDecimal(n / 100000000.0) + "亿";
    }

    private static String oneDecimal(double v) {
        String s = String.format(Locale.US, "%.1f", Math.floor(v * 10) / 10);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }
}
