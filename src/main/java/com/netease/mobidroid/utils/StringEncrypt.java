/*
 * Hex-encodes bytes as two lower-case digits each; null gives an empty string.
 */
package com.netease.mobidroid.utils;

/**
 * Bytes as lower-case hex text.
 */
public class StringEncrypt {

    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xf drops the sign bits: byte -1 gives 15 and 15, so "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
