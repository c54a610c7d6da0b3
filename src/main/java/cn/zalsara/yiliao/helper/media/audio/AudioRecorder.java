/*
 * Opens the microphone, captures 8 kHz mono 16-bit PCM on a background loop and hands every buffer
 * to the queue, while the listener gets its callbacks on the main thread. start() opens the
 * AudioRecord, initialises the queue, starts recording and passes a capture loop to
 * DownloadExecutor. That loop reads buffers and, under the recorder's lock, enqueues them and
 * counts bytes; it then posts the volume and any new whole second. stop() flips the state under
 * the same lock, so the loop exits and releases its own AudioRecord. state, audioRecord and
 * bytesRecorded are shared between the caller and the capture thread and are guarded by the
 * recorder's monitor.
 */
package cn.zalsara.yiliao.helper.media.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.zalsara.yiliao.util.DownloadExecutor;

/**
 * Records the microphone into an .aac or .amr file (chosen by the path's extension): PCM goes
 * through an AudioBlockingQueue that encodes it. The listener hears, on the main thread, the
 * start, each whole second, the volume, the file and the end.
 */
public class AudioRecorder {

    /**
     * IDLE until the first start, RECORDING while capturing, STOPPED after stop or a failed
     * queue.init; a failed AudioRecord leaves the state as it was.
     */
    public enum State {
        IDLE, RECORDING, STOPPED
    }

    public interface RecordListener {
        void onStart();

        /**
         * @param time seconds recorded so far
         */
        void onTimeUpdate(int time, int code);

        void onRecordFile(String path);

        /**
         * @param volume the loudest sample of the last buffer, 0 to 32767
         */
        void onVolumeUpdate(int volume);

        void onRecordEnd(boolean aborted, int error);
    }

    /**
     * Error codes passed to onRecordEnd: ERROR_NONE after a normal stop, ERROR_RECORDER when the
     * AudioRecord can't be built or initialised, ERROR_OUTPUT when queue.init fails.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_RECORDER = 1;
    public static final int ERROR_OUTPUT = 2;

    private static final int SAMPLE_RATE = 8000;
    private static final int CHANNEL_COUNT = 1;

    private final String filePath;
    private final RecordListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AudioBlockingQueue queue = new AudioBlockingQueue();
    private AudioRecord audioRecord;
    /**
     * Written under the lock but volatile, so getState sees the current value from any thread.
     */
    private volatile State state = State.IDLE;
    /**
     * PCM bytes enqueued since the last start, guarded by this; it drives the seconds count.
     */
    private long bytesRecorded;

    public AudioRecorder(String filePath, RecordListener listener) {
        this.filePath = filePath;
        this.listener = listener;
    }

    public State getState() {
        return state;
    }

    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    public int getChannelCount() {
        return CHANNEL_COUNT;
    }

    /**
     * ".aac" or ".amr", from the file's name; anything else is ".aac".
     */
    public String getFileExtension() {
        return filePath != null && filePath.toLowerCase().endsWith(".amr") ? ".amr" : ".aac";
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Starts recording; false (and an error end) when the microphone or the file can't be had.
     */
    public synchronized boolean start() {
        // A second start while recording is a no-op that reports success and starts no second
        // capture loop.
        if (state == State.RECORDING) {
            return true;
        }
        // getMinBufferSize can return a negative error code or a small size; both uses below raise
        // it to at least 1024 bytes.
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 1024));
        } catch (RuntimeException e) {
            Log.e("AudioRecorder", "AudioRecord failed: " + e);
            end(true, ERROR_RECORDER);
            return false;
        }
        // A constructed AudioRecord can still be uninitialised; it is released here because no
        // capture loop will ever own it.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            end(true, ERROR_RECORDER);
            return false;
        }
        // Set before queue.init, which is handed this recorder; if init fails the state drops to
        // STOPPED.
        state = State.RECORDING;
        if (!queue.init(this, filePath)) {
            state = State.STOPPED;
            audioRecord.release();
            end(true, ERROR_OUTPUT);
            return false;
        }
        // Reset on every start, so seconds count from zero for each recording.
        bytesRecorded = 0;
        audioRecord.startRecording();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        // The capture loop keeps its own reference, so after a later start replaces audioRecord
        // the old loop sees it is no longer current, exits and releases only its own record.
        final AudioRecord record = audioRecord;
        DownloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                capture(record, Math.max(bufferSize, 1024));
            }
        });
        return true;
    }

    /**
     * Reads state and audioRecord together under the lock, so the loop never sees one changed
     * without the other.
     */
    private synchronized boolean isCurrent(AudioRecord record) {
        return state == State.RECORDING && record == audioRecord;
    }

    private void capture(AudioRecord record, int bufferSize) {
        int lastSecond = 0;
        while (isCurrent(record)) {
            // A new array on every pass, so the array passed to queue.enqueue is never overwritten
            // by the next read.
            byte[] buffer = new byte[bufferSize];
            int read = record.read(buffer, 0, buffer.length);
            // A failed or empty read is skipped and the loop checks again whether it is still
            // current.
            if (read <= 0) {
                continue;
            }
            final int second;
            synchronized (this) {
                // Checked again after the blocking read because stop may have run meanwhile; once
                // stop has returned, no buffer is enqueued or counted.
                if (!isCurrent(record)) {
                    break;
                }
                queue.enqueue(buffer, read);
                bytesRecorded += read;
                // 16-bit mono at 8000 Hz is 16000 bytes a second, so 40000 bytes recorded gives
                // second 2.
                second = (int) (bytesRecorded / 2 / SAMPLE_RATE);
            }
            int max = 0;
            // Samples are low byte first; an odd trailing byte is ignored.
            for (int i = 0; i + 1 < read; i += 2) {
                max = Math.max(max, Math.abs((int) AudioUtil.toShort(buffer[i], buffer[i + 1])));
            }
            // Math.abs(-32768) is 32768, so the peak is capped to 32767.
            final int volume = Math.min(max, 32767);
            // lastSecond starts at 0, so the first onTimeUpdate comes at second 1 and each later
            // one only when the second changes.
            final boolean newSecond = second != lastSecond;
            lastSecond = second;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onVolumeUpdate(volume);
                    if (newSecond) {
                        listener.onTimeUpdate(second, ERROR_NONE);
                    }
                }
            });
        }
        // The capture thread owns the release of its AudioRecord; stop() only stops it.
        record.release();
    }

    /**
     * Stops recording; the queue finishes encoding what was captured into the file.
     */
    public synchronized void stop() {
        // Calling stop when not recording does nothing and posts no callbacks.
        if (state != State.RECORDING) {
            return;
        }
        state = State.STOPPED;
        try {
            // A failure to stop is only logged; the file and end callbacks are still posted.
            audioRecord.stop();
        } catch (RuntimeException e) {
            Log.e("AudioRecorder", "stop failed: " + e);
        }
        // Posted before end's callback on the same Handler, so onRecordFile always reaches the
        // listener before onRecordEnd.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRecordFile(filePath);
            }
        });
        end(false, ERROR_NONE);
    }

    private void end(final boolean aborted, final int error) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onRecordEnd(aborted, error);
            }
        });
    }

    /**
     * Every callback goes through here; with a null listener nothing is posted.
     */
    private void post(Runnable runnable) {
        if (listener != null) {
            mainHandler.post(runnable);
        }
    }
}
