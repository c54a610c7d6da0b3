/*
 * Implements the RC4 stream cipher. The constructor runs the key schedule over a 256-byte state,
 * and each keystream byte advances that state. As a result, crypt both encrypts and decrypts, and
 * it must see the bytes in the same order as the other side.
 */
package com.netease.common.socketcore.socket.util;

/**
 * rc4加密工具
 */

public class RC4Util {

    private final byte[] state = new byte[256];
    private int iIndex;
    private int jIndex;

    /**
     * An empty key throws ArithmeticException from i % keyLen. Signed key and state bytes still
     * give the right result, because & 0xFF keeps j at the same value modulo 256.
     */
    public RC4Util(byte[] key) {
        int keyLen = key.length;

        for (int i = 0; i < 256; i++) {
            state[i] = (byte) i;
        }
        int i = 0;
        for (int j = 0; i < 256; i++) {
            byte tempByte = state[i];
            j = (j + key[(i % keyLen)] + state[i]) & 0xFF;
            state[i] = state[j];
            state[j] = tempByte;
        }
        iIndex = 0;
        jIndex = 0;
    }

    public void crypt(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] ^ nextKeyByte());
        }
    }

    /**
     * The masks keep both indexes in 0 to 255 even though state bytes read as signed values.
     */
    public byte nextKeyByte() {
        iIndex = (iIndex + 1) & 0xFF;
        jIndex = (jIndex + state[iIndex]) & 0xFF;
        byte tempByte = state[iIndex];
        state[iIndex] = state[jIndex];
        state[jIndex] = tempByte;
        return state[((state[iIndex] + state[jIndex]) & 0xFF)];
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(RC4Util.class.getName());
        buffer.append(" [");
        buffer.append("i=");
        buffer.append(iIndex);
        buffer.append(" j=");
        buffer.append(jIndex);
        buffer.append("]");
        buffer.append('\n');
        // Dumps the full 256-byte state as sixteen lines.
        buffer.append(HexDump.dump(state, 0L, 0));
        return buffer.toString();
    }
}
