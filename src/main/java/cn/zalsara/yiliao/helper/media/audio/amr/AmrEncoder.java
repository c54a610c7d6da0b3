/*
 * Wraps a MediaCodec AMR-NB encoder for the order init, start, then any number of encode calls,
 * then release. start configures the codec at 8000 Hz mono, 12200 bit/s. encode copies the PCM
 * into as many input buffers as it needs and drains the ready output after each one, returning the
 * frames joined in one array. If start fails, codec stays null, encode returns null and release
 * does nothing.
 */
package cn.zalsara.yiliao.helper.media.audio.amr;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import cn.zalsara.yiliao.helper.media.audio.AudioEncoder;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Encodes 16 bit PCM into AMR-NB frames with the platform's encoder; the caller writes the
 * "#!AMR\n" file header.
 */
public class AmrEncoder implements AudioEncoder {
    private static final String MIME = MediaFormat.MIMETYPE_AUDIO_AMR_NB;
    /**
     * 12200 bit/s is the highest AMR-NB mode.
     */
    private static final int BIT_RATE = 12200;
    /**
     * Waits at most 10 ms for a free input buffer.
     */
    private static final long TIMEOUT_US = 10000;

    private MediaCodec codec;
    private int sampleRate;
    private int channelCount;
    /**
     * Microseconds of PCM queued since start, used as each input buffer's timestamp.
     */
    private long presentationUs;

    public static AmrEncoder getInstance() {
        return new AmrEncoder();
    }

    private AmrEncoder() {
    }

    @Override
    public void init(int samplingRate, int channelCount) {
        this.sampleRate = samplingRate;
        this.channelCount = channelCount;
    }

    @Override
    public void start() {
        try {
            // The codec format is fixed at 8000 Hz mono; the rate and channels given to init only
            // feed the timestamp arithmetic.
            MediaFormat format = MediaFormat.createAudioFormat(MIME, 8000, 1);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            presentationUs = 0;
        } catch (Exception e) {
            Log.e("AmrEncoder", "start failed: " + e);
            codec = null;
        }
    }

    /**
     * The AMR frames ready after this PCM, or null when there are none yet. AMR-NB is 8 kHz mono,
     * so the PCM is expected at that rate.
     */
    @Override
    public byte[] encode(byte[] pcm) {
        if (codec == null || pcm == null || pcm.length == 0) {
            return null;
        }
        int offset = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (offset < pcm.length) {
            // With no free input buffer, draining the output lets the codec free one; the loop
            // then retries the same offset.
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                drain(out);
                continue;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            // A PCM chunk larger than one input buffer is split across several.
            int size = Math.min(input.remaining(), pcm.length - offset);
            input.put(pcm, offset, size);
            codec.queueInputBuffer(index, 0, size, presentationUs, 0);
            // 1600 bytes at 8000 Hz mono advance 1000000*1600/2/8000 = 100000 us; Math.max(1, ...)
            // keeps the divisor nonzero when init was never called.
            presentationUs += 1000000L * size / 2 / Math.max(1, sampleRate * channelCount);
            offset += size;
            drain(out);
        }
        byte[] frames = out.toByteArray();
        return frames.length == 0 ? null : frames;
    }

    private void drain(ByteArrayOutputStream out) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int index;
        // A zero timeout takes only the outputs already ready; any negative status (try again,
        // format or buffers changed) ends the drain.
        while ((index = codec.dequeueOutputBuffer(info, 0)) >= 0) {
            ByteBuffer output = codec.getOutputBuffer(index);
            // Codec-config buffers and empty buffers are not written out.
            if (output != null && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                byte[] frame = new byte[info.size];
                output.position(info.offset);
                output.get(frame);
                out.write(frame, 0, frame.length);
            }
            // Every dequeued buffer is released, including skipped ones, or the codec would run
            // out of output buffers.
            codec.releaseOutputBuffer(index, false);
        }
    }

    @Override
    public void release() {
        if (codec != null) {
            try {
                codec.stop();
                codec.release();
            } catch (Exception e) {
                Log.e("AmrEncoder", "release failed: " + e);
            }
            // Cleared even when stop or release throws, so a second release is a no-op and encode
            // then returns null.
            codec = null;
        }
    }
}
