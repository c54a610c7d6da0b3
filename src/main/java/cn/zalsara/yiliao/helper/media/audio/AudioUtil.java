package cn.zalsara.yiliao.helper.media.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

/**
 * Small helpers of the recorders.
 */
public class AudioUtil {

    /**
     * Whether the microphone can record mono 16 bit PCM at 44.1 kHz.
     */
    public static boolean isHighRateSupported() {
        int size = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        return size != AudioRecord.ERROR_BAD_VALUE && size != AudioRecord.ERROR;
    }

    /**
     * One 16 bit PCM sample from its two bytes, low byte first.
     */
    public static short toShort(byte low, byte high) {
        return (short) ((high << 8) | (low & 0xff));
    }
}
