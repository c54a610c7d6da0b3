package com.netease.huatian.common.crypto;

import android.util.Base64;

import com.netease.huatian.common.utils.string.StringUtils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of tokens and digests.
 */
public final class EnctryUtil {

    private EnctryUtil() {
    }

    /**
     * AES (ECB, PKCS5 padding) of {@code content}'s UTF-8 bytes under a 128-bit key made from the
     * MD5 of {@code password}, as Base64 text without line breaks.
     */
    public static String encrypt(String content, String password) throws Exception {
        if (content == null) {
            return null;
        }
        SecretKeySpec key = new SecretKeySpec(MD5Utils.md5(StringUtils.getBytes(password == null ? "" : password, StringUtils.CHARSET)), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] out = cipher.doFinal(StringUtils.getBytes(content, StringUtils.CHARSET));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** The bytes as lower-case hex digits (ASCII), e.g. for a digest. */
    public static byte[] encrypt(byte[] bytes) {
        return StringUtils.getBytes(StringUtils.toHexString(bytes, false), "US-ASCII");
    }
}
