package com.netease.huatian.common.crypto;

import com.netease.huatian.common.utils.string.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex text.
 */
public final class MD5Utils {

    private MD5Utils() {
    }

    /** The MD5 of {@code text}'s UTF-8 bytes as 32 lower-case hex digits; "" for null. */
    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        return StringUtils.toHexString(md5(StringUtils.getBytes(text, StringUtils.CHARSET)), false);
    }

    public static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
