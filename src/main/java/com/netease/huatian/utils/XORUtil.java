/*
 * Base64-decodes the input with flag 2 (NO_WRAP), undoes XOR.applyXorChain, and reads the bytes as
 * UTF-8; null or empty input returns "".
 */
package com.netease.huatian.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class XORUtil {
    public static String decodeBase64Xor(String base64Str) {
        if (TextUtils.isEmpty(base64Str)) {
            return "";
        }
        byte[] data = Base64.decode(base64Str, 2);
        XOR.applyXorChain(data);
        return new String(data, StandardCharsets.UTF_8);
    }
}
