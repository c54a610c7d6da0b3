/*
 * Reads a little-endian 32-bit int from four bytes. For example, 10 00 00 00 gives 16, and a last
 * byte of 0x80 or more gives a negative value.
 */
package com.netease.common.socketcore.socket.util;

/**
 * 字节处理相关的工具类
 */

public class BytesUtils {

    public static int readIntLittleEndian(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF)
                | ((bytes[offset + 1] & 0xFF) << 8)
                | ((bytes[offset + 2] & 0xFF) << 16)
                | ((bytes[offset + 3] & 0xFF) << 24);
    }
}
