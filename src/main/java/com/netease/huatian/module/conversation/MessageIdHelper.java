/*
 * Derives 64-bit ids from strings. The string is UTF-8 encoded by hand and MD5-hashed with a
 * per-thread digest. The first eight digest bytes are then packed big-endian into a long.
 * hashDmPath builds a URL-shaped path from its three parts and hashes it the same way.
 */
package com.netease.huatian.module.conversation;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessageIdHelper {
    /**
     * Each thread gets its own MessageDigest, since instances are not thread-safe. MD5 is required
     * on every Java platform, so the checked exception is only rethrown unchecked.
     */
    private static final ThreadLocal<MessageDigest> DIGEST_HOLDER = new ThreadLocal<MessageDigest>() {
        @Override
        protected synchronized MessageDigest initialValue() {
            try {
                return MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            }
        }
    };

    public static byte[] md5(byte[] src, int offset, int len) {
        MessageDigest digest = DIGEST_HOLDER.get();
        digest.update(src, offset, len);
        // digest() also resets this thread's digest, so the next call starts from an empty state.
        return digest.digest();
    } //MD5

    /**
     * Each char, including each half of a surrogate pair on its own, becomes one to three bytes.
     * out must have room for the size toUtf8Bytes computes. Returns the number of bytes written.
     */
    private static int encodeUtf8Into(String s, byte[] out, int offset) {
        int length = s.length();

        int i = 0;
        int pos = offset;
        // 先按 ASCII 逐字节拷贝
        while (i < length) {
            char c = s.charAt(i);
            if (c < 0 || c > 127) {
                break;
            }
            out[pos++] = (byte)c;
            ++i;
        }

        for (; i < length; ++i) {
            char c = s.charAt(i);
            if (c >= 0 && c <= 127) {
                out[pos++] = (byte)c;
            } else if (c <= 2047) {
                // Example: 'é' is 233, giving 192|3 = 0xC3 and then 128|41 = 0xA9.
                out[pos++] = (byte)(192 | c >> 6 & 31);
                out[pos++] = (byte)(128 | c >> 0 & 63);
            } else {
                out[pos++] = (byte)(224 | c >> 12 & 15);
                out[pos++] = (byte)(128 | c >> 6 & 63);
                out[pos++] = (byte)(128 | c >> 0 & 63);
            }
        }

        return pos - offset;
    }

    /**
     * Sizes the output first with the same 1/2/3-byte thresholds as encodeUtf8Into, so the array
     * fits exactly; "aé中" needs 1+2+3 = 6 bytes.
     */
    public static byte[] toUtf8Bytes(String s) {
        int encodedLength = 0;
        int length = s.length();

        int i;
        int c;
        for(i = 0; i < length; ++i) {
            c = s.charAt(i);
            if (c >= 0 && c <= 127) {
                ++encodedLength;
            } else if (c > 2047) {
                encodedLength += 3;
            } else {
                encodedLength += 2;
            }
        }

        byte[] out = new byte[encodedLength];
        encodeUtf8Into(s, out, 0);
        return out;

    } //UTF-8编码

    public static long hashString(String input) {
        byte[] utf8Bytes = toUtf8Bytes(input);
        return hash64(utf8Bytes, 0, utf8Bytes.length);
    } //Hash64

    public static long hashDmPath(String nim, String type, String appkey) {
        String dmPath = "http://dating.example/" + nim + "/dm/" + type + "/" + appkey;

        long hash = hashString(dmPath);
        return hash;
    }

    /**
     * Byte 0 is not masked, but shifting its sign-extended value by 56 keeps only its own eight
     * bits. The other bytes are masked to 0–255 before shifting, so the result can be negative.
     */
    public static long hash64(byte[] src, int offset, int len) {
        byte[] digest = md5(src, offset, len);
        long output = 0L;
        output |= (long)digest[0] << 56;
        output |= (long)(digest[1] & 255) << 48;
        output |= (long)(digest[2] & 255) << 40;
        output |= (long)(digest[3] & 255) << 32;
        output |= (long)(digest[4] & 255) << 24;
        output |= (long)(digest[5] & 255) << 16;
        output |= (long)(digest[6] & 255) << 8;
        output |= (long)digest[7] & 255L;
        return output;
    }
}
