package com.netease.huatian.utils;

public class XOR {
    // Decodes in place: each byte is XORed with the byte before it, the first one with 0x12
    public static byte[] applyXorChain(byte[] data) {
        // Goes backwards so each byte is XORed with its still-encoded neighbour. An empty array
        // throws.
        for (int i = data.length - 1; i > 0; i--) {
            data[i] = (byte) (data[i] ^ data[i - 1]);
        }
        data[0] = (byte) (data[0] ^ 18);
        return data;
    }
}
