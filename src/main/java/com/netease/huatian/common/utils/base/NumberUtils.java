package com.netease.huatian.common.utils.base;

/**
 * Numbers from text that never throw: text that is no number (null, "", "abc") gives the default
 * (0 without one). Surrounding white space is ignored, and an int or long also reads from a
 * decimal text ("12.7" gives 12).
 */
public final class NumberUtils {

    private static final float EPSILON = 0.000001f;

    private NumberUtils() {
    }

    public static int parseInt(String s) {
        return parseInt(s, 0);
    }

    public static int parseInt(String s, int def) {
        if (s == null) {
            return def;
        }
        String t = s.trim();
        try {
            return Integer.parseInt(t);
        } catch (NumberFormatException e) {
            try {
                double d = Double.parseDouble(t);
                return Double.isNaN(d) ? def : (int) d;
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public static long parseLong(String s) {
        return parseLong(s, 0L);
    }

    public static long parseLong(String s, long def) {
        if (s == null) {
            return def;
        }
        String t = s.trim();
        try {
            return Long.parseLong(t);
        } catch (NumberFormatException e) {
            try {
                double d = Double.parseDouble(t);
                return Double.isNaN(d) ? def : (long) d;
            } catch (NumberFormatException e2) {
                return def;
            }
        }
    }

    public static float parseFloat(String s) {
        return parseFloat(s, 0f);
    }

    public static float parseFloat(String s, float def) {
        if (s == null) {
            return def;
        }
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Whether two doubles are equal within 0.000001. */
    public static boolean isDoubleEqual(double a, double b) {
        return Math.abs(a - b) < EPSILON;
    }

    /** Whether two floats are equal within 0.000001. */
    public static boolean isFloatEqual(float a, float b) {
        return Math.abs(a - b) < EPSILON;
    }
}
