/*
 * Formats bytes as a hex dump. Each line holds an eight-digit hex position, sixteen hex byte
 * slots, and the printable ASCII characters, with every other byte shown as a dot.
 */
package com.netease.common.socketcore.socket.util;

/**
 * 把二进制数据按照16进制的形式输出到字符串上
 */

public class HexDump {
    public HexDump() {
    }

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private static final int[] SHIFTS = {60, 56, 52, 48, 44, 40, 36, 32, 28, 24, 20, 16, 12, 8, 4, 0 };

    /**
     * The byte widens to a signed int, and shifts of 36 and 32 act as 4 and 0 because Java uses
     * only the low five bits of an int shift distance. Masking with 0xF then gives the high and
     * low digit, so -1 gives FF.
     */
    private static String toHexByte(byte _byte) {
        StringBuffer buffer = new StringBuffer();
        buffer.setLength(0);
        for (int j = 0; j < 2; j++) {
            int b = (_byte >> SHIFTS[(j + 6)]) & 0xF;
            buffer.append(HEX_DIGITS[b]);
        }
        return buffer.toString();
    }

    /**
     * Uses shifts of 28 down to 0, so only the low 32 bits of the position appear, as eight
     * digits.
     */
    private static String toHexLong(long _int) {
        StringBuffer buffer = new StringBuffer();

        buffer.setLength(0);
        for (int j = 0; j < 8; j++) {
            int b = (int) (_int >> SHIFTS[(j + SHIFTS.length - 8)]) & 0xF;
            buffer.append(HEX_DIGITS[b]);
        }
        return buffer.toString();
    }

    /**
     * offset must index into the array, so an empty array always throws. Example: 20 bytes from
     * base 0 give two lines; the second line starts at 00000010 and holds four bytes followed by
     * twelve blank slots.
     */
    public static String dump(byte[] array, long base, int offset) {

        if (offset < 0 || offset >= array.length) {
            throw new ArrayIndexOutOfBoundsException("illegal index: " + offset + " into array of length " + array.length);
        }
        long pos = base + offset;
        StringBuffer buffer = new StringBuffer(74);
        for (; offset < array.length; offset += 16) {
            int j = (array.length - offset > 16) ? 16 : array.length - offset;
            buffer.append(toHexLong(pos));
            buffer.append(' ');
            for (int k = 0; k < 16; k++) {
                if (k < j) {
                    buffer.append(toHexByte(array[(k + offset)]));
                } else {
                    buffer.append("  ");
                }
                buffer.append(' ');
            }
            for (int k = 0; k < j; k++) {
                // Only values from 32 to 126 print as characters.
                if ((array[(k + offset)] >= 32) && (array[(k + offset)] < Byte.MAX_VALUE)) {
                    buffer.append((char) array[(k + offset)]);
                } else {
                    buffer.append('.');
                }
            }
            buffer.append(LINE_SEPARATOR);
            pos += j;
        }
        return buffer.toString();
    }
}
