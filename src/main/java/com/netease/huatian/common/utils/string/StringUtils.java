package com.netease.huatian.common.utils.string;

import com.netease.huatian.common.utils.base.NumberUtils;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * Null-safe string helpers.
 */
public final class StringUtils {

    public static final String CHARSET = "UTF-8";

    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    private static final char[] HEX_LOWER = "0123456789abcdef".toCharArray();
    private static final char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();

    private StringUtils() {
    }

    /** null or "". */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** null, "" or only white space. */
    public static boolean isBlank(CharSequence s) {
        if (s == null) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Equal texts, two nulls being equal. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Whether {@code s} holds {@code part}; false when either is null. */
    public static boolean contains(String s, String part) {
        return s != null && part != null && s.contains(part);
    }

    /** The text trimmed, "" for null. */
    public static String clean(String s) {
        return s == null ? "" : s.trim();
    }

    /** The text itself, "" for null. */
    public static String toText(String s) {
        return s == null ? "" : s;
    }

    /** Every {@code target} in {@code s} replaced by {@code replacement}; null stays null. */
    public static String replace(String s, String target, String replacement) {
        if (s == null || isEmpty(target) || replacement == null) {
            return s;
        }
        return s.replace(target, replacement);
    }

    /** The text without HTML tags and with the common entities decoded. */
    public static String toPlainString(String s) {
        if (s == null) {
            return null;
        }
        String t = s.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "");
        return t.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
    }

    /** The first {@code max} characters of {@code s} (s itself when it is no longer). */
    public static String truncate(String s, int max) {
        if (s == null || max < 0 || s.codePointCount(0, s.length()) <= max) {
            return s;
        }
        return s.substring(0, s.offsetByCodePoints(0, max));
    }

    /** The first {@code max} characters of {@code s} followed by "..." when it is longer. */
    public static String ellipsize(String s, int max) {
        String t = truncate(s, max);
        return t != null && !t.equals(s) ? t + "..." : t;
    }

    /** Number of characters (code points); 0 for null. */
    public static int getLength(String s) {
        return s == null ? 0 : s.codePointCount(0, s.length());
    }

    /**
     * Width in half-width units: a character outside ASCII (Chinese ...) counts 2, an ASCII
     * character 1.
     */
    public static int getDisplayLength(String s) {
        if (s == null) {
            return 0;
        }
        int len = 0;
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            len += cp < 0x80 ? 1 : 2;
            i += Character.charCount(cp);
        }
        return len;
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE.matcher(s.trim()).matches();
    }

    public static byte[] getBytes(String s, String charset) {
        if (s == null) {
            return new byte[0];
        }
        try {
            return s.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    public static String toHexString(byte[] bytes, boolean upperCase) {
        if (bytes == null) {
            return "";
        }
        char[] digits = upperCase ? HEX_UPPER : HEX_LOWER;
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(digits[(b >> 4) & 0xf]).append(digits[b & 0xf]);
        }
        return sb.toString();
    }

    // Numbers in text: the parsing lives in NumberUtils.

    public static int parseInt(String s, int def) {
        return NumberUtils.parseInt(s, def);
    }

    public static long parseLong(String s) {
        return NumberUtils.parseLong(s);
    }

    public static long parseLong(String s, long def) {
        return NumberUtils.parseLong(s, def);
    }

    public static float parseFloat(String s) {
        return NumberUtils.parseFloat(s);
    }
}
