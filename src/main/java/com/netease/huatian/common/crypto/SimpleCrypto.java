package com.netease.huatian.common.crypto;

/**
 * One-way codes of texts (device uuids, request signs): the MD5 of the text as hex.
 */
public final class SimpleCrypto {

    private SimpleCrypto() {
    }

    public static String encrypt(String text) {
        return MD5Utils.md5(text);
    }
}
