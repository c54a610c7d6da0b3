/*
 * Holds its own exactly sized copy of the first length bytes, independent of the source buffer.
 */
package cn.zalsara.yiliao.helper.media.audio;

public final class ArrayOfByte {

    public ArrayOfByte(byte[] data, int length) {
        this.data = new byte[length];
        for (int i = 0; i < length; i++) {
            this.data[i] = data[i];
        }
        this.length = length;
    }

    public byte[] data;

    public int length = 0;
}
