/*
 * Runs one recording at a time through the RecordState values. start makes a temporary PCM file
 * and a matching result file, then record starts a thread whose capture loop copies the microphone
 * into the PCM file until the state leaves RECORDING or a newer thread takes over. When the loop
 * ends, finish turns the PCM so far into the WAV result; a pause keeps the PCM so resume appends
 * to it, a stop deletes it. Every state change and finish run under this object's lock, and every
 * listener call is posted to the main thread.
 */
package com.netease.huatian.base.recorderlib.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.netease.huatian.base.recorderlib.recorder.listener.RecordDataListener;
import com.netease.huatian.base.recorderlib.recorder.listener.RecordResultListener;
import com.netease.huatian.base.recorderlib.recorder.listener.RecordSoundSizeListener;
import com.netease.huatian.base.recorderlib.recorder.listener.RecordStateListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the microphone as 16 kHz mono 16-bit sound on a thread of its own and, on pause and on
 * stop, writes what was recorded so far as a WAV file. A resume goes on with the same recording;
 * the listeners are told on the main thread.
 */
public class RecordHelper {

    public enum RecordState {
        IDLE, RECORDING, PAUSE, STOP, FINISH
    }

    static final int SAMPLE_RATE = 16000;
    /**
     * 16000 samples a second at 2 bytes each is 32 bytes per millisecond, so 48000 recorded bytes
     * give 1500 ms.
     */
    private static final int BYTES_PER_MS = SAMPLE_RATE * 2 / 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because the capture loop reads it on its own thread without taking the lock.
     */
    private volatile RecordState state = RecordState.IDLE;
    private RecordStateListener stateListener;
    private RecordDataListener dataListener;
    private RecordSoundSizeListener soundSizeListener;
    private RecordResultListener resultListener;

    private RecordConfig.RecordFormat format = RecordConfig.RecordFormat.WAV;
    private File pcmFile;
    private File resultFile;
    private long recordedBytes;
    /**
     * The only thread allowed to capture; a resume replaces it, which ends the older thread's
     * loop.
     */
    private volatile Thread recordThread;

    public RecordState getState() {
        return state;
    }

    /**
     * Milliseconds recorded so far (or in the last recording).
     */
    public int getDuration() {
        return (int) (recordedBytes / BYTES_PER_MS);
    }

    public void setStateListener(RecordStateListener listener) {
        stateListener = listener;
    }

    public void setDataListener(RecordDataListener listener) {
        dataListener = listener;
    }

    public void setSoundSizeListener(RecordSoundSizeListener listener) {
        soundSizeListener = listener;
    }

    public void setResultListener(RecordResultListener listener) {
        resultListener = listener;
    }

    /**
     * The format of the file the next recording is written to.
     */
    public synchronized void setFormat(RecordConfig.RecordFormat format) {
        if (format != null) {
            this.format = format;
        }
    }

    /**
     * Forgets the last recording; the next start begins a new one.
     */
    public synchronized void reset() {
        // Ignored while a recording runs or is paused, so the files of a live recording are kept.
        if (state == RecordState.RECORDING || state == RecordState.PAUSE) {
            return;
        }
        recordedBytes = 0;
        pcmFile = null;
        resultFile = null;
        changeState(RecordState.IDLE);
    }

    public synchronized void start() {
        if (state == RecordState.RECORDING || state == RecordState.PAUSE) {
            return;
        }
        try {
            // Fresh files in the default temporary directory; the result name swaps the extension,
            // so record123.pcm becomes record123.wav.
            pcmFile = File.createTempFile("record", ".pcm");
            resultFile = new File(pcmFile.getParentFile(), pcmFile.getName().replace(".pcm", format.getExtension()));
        } catch (IOException e) {
            notifyError("no room for the recording: " + e.getMessage());
            return;
        }
        recordedBytes = 0;
        record(false);
    }

    public synchronized void pause() {
        if (state == RecordState.RECORDING) {
            // Only the state changes here; the capture loop sees it and leaves, and its thread
            // then writes the WAV of everything so far.
            changeState(RecordState.PAUSE);
        }
    }

    public synchronized void resume() {
        if (state == RecordState.PAUSE) {
            // Appends to the same PCM file, so the recording goes on where the pause left it.
            record(true);
        }
    }

    /**
     * Ends the recording; the WAV file goes to the result listener (as it does on a pause).
     */
    public void stop() {
        Thread thread;
        synchronized (this) {
            if (state != RecordState.RECORDING && state != RecordState.PAUSE) {
                return;
            }
            changeState(RecordState.STOP);
            thread = recordThread;
            // A paused recording whose thread has already ended has no one else to finish it, so
            // the WAV is written here on the caller's thread.
            if (thread == null) {
                finish();
                return;
            }
        }
        // the recording thread, even one still closing after a pause, sees STOP and finishes the file
    }

    private void record(final boolean append) {
        changeState(RecordState.RECORDING);
        final Thread previous = recordThread;
        // Replacing recordThread ends the previous loop even when the state is RECORDING again,
        // because the loop also checks that it runs on recordThread.
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // a resume waits until the paused thread has closed its stream and handed over its file
                if (previous != null) {
                    try {
                        previous.join();
                    } catch (InterruptedException ignored) {
                        // 不会被中断
                    }
                }
                capture(append);
            }
        }, "RecordHelper");
        recordThread.start();
    }

    private void capture(boolean append) {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            // A non-positive size is an error code from getMinBufferSize; 16000 / 10 * 2 = 3200
            // bytes, about 100 ms of sound, is used instead.
            bufferSize = SAMPLE_RATE / 10 * 2;
        }
        AudioRecord audioRecord = null;
        OutputStream out = null;
        // Read once, so the end of this capture can tell whether a later start has switched to
        // other files.
        File pcm = pcmFile;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("the microphone can't be opened");
            }
            out = new FileOutputStream(pcm, append);
            audioRecord.startRecording();
            byte[] buffer = new byte[bufferSize];
            while (state == RecordState.RECORDING && recordThread == Thread.currentThread()) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                // Negative reads are AudioRecord error codes; the loop just tries again until the
                // state or recordThread changes.
                if (read <= 0) {
                    continue;
                }
                out.write(buffer, 0, read);
                recordedBytes += read;
                // The buffer is reused by the next read, so the main-thread listeners get their
                // own copy; peak and duration are also taken now, before the post runs.
                final byte[] block = new byte[read];
                System.arraycopy(buffer, 0, block, 0, read);
                final int peak = peakOf(block);
                final int duration = getDuration();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (soundSizeListener != null) {
                            soundSizeListener.onSoundSize(peak);
                        }
                        if (dataListener != null) {
                            dataListener.onData(block, duration);
                        }
                    }
                });
            }
        } catch (IOException | RuntimeException e) {
            synchronized (this) {
                // A failed capture goes back to IDLE and writes no WAV; the finally block still
                // stops and releases the microphone and closes the file before the return.
                changeState(RecordState.IDLE);
            }
            notifyError(e.getMessage());
            return;
        } finally {
            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (IllegalStateException ignored) {
                    // 未开始录音
                }
                audioRecord.release();
            }
            closeQuietly(out);
        }
        synchronized (this) {
            // Cleared only if no resume has replaced this thread, so stop can tell when no thread
            // is left to finish.
            if (recordThread == Thread.currentThread()) {
                recordThread = null;
            }
            // a thread that a resume took over from still hands over its pause
            if (state == RecordState.STOP || state == RecordState.PAUSE
                    || (recordThread != null && pcm == pcmFile)) {
                // After a takeover the state is RECORDING, so finish treats it as a pause and
                // keeps the PCM that the new thread appends to once it has joined this one.
                finish();
            }
        }
    }

    private void finish() {
        // a pause hands over the recording so far and keeps its PCM for the resume
        boolean paused = state != RecordState.STOP;
        try {
            writeWav(pcmFile, resultFile);
            if (!paused) {
                pcmFile.delete();
            }
        } catch (IOException e) {
            // On a write failure the state stays as it was and no result is sent.
            notifyError(e.getMessage());
            return;
        }
        if (!paused) {
            changeState(RecordState.FINISH);
        }
        // Copied now, since a later reset or start replaces resultFile before the post runs.
        final File result = resultFile;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (resultListener != null) {
                    resultListener.onResult(result, true);
                }
            }
        });
    }

    /**
     * Largest sample of a block of 16-bit little-endian PCM, 0 to 32767.
     */
    static int peakOf(byte[] pcm) {
        int peak = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            // Low byte taken unsigned, high byte shifted with its sign: bytes 0x00, 0x80 make
            // -32768, whose absolute value 32768 is capped to 32767; an odd trailing byte is
            // skipped.
            int sample = Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
            if (sample > peak) {
                peak = sample;
            }
        }
        return Math.min(peak, 32767);
    }

    /**
     * Writes the PCM of pcm as a WAV file (16 kHz, mono, 16 bit).
     */
    static void writeWav(File pcm, File wav) throws IOException {
        long dataLength = pcm.length();
        InputStream in = new FileInputStream(pcm);
        OutputStream out = new FileOutputStream(wav);
        try {
            out.write(wavHeader(dataLength));
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static byte[] wavHeader(long dataLength) {
        int channels = 1;
        int bitsPerSample = 16;
        // 16000 × 1 × 16 / 8 = 32000 bytes a second; the block align below is 2 bytes per sample.
        long byteRate = SAMPLE_RATE * channels * bitsPerSample / 8;
        byte[] header = new byte[44];
        writeAscii(header, 0, "RIFF");
        // The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes
        // plus the data.
        writeInt(header, 4, dataLength + 36);
        writeAscii(header, 8, "WAVE");
        writeAscii(header, 12, "fmt ");
        // 16 is the length of the fmt chunk body, and format 1 means uncompressed PCM.
        writeInt(header, 16, 16);
        writeShort(header, 20, 1);
        writeShort(header, 22, channels);
        writeInt(header, 24, SAMPLE_RATE);
        writeInt(header, 28, byteRate);
        writeShort(header, 32, channels * bitsPerSample / 8);
        writeShort(header, 34, bitsPerSample);
        writeAscii(header, 36, "data");
        writeInt(header, 40, dataLength);
        return header;
    }

    private static void writeAscii(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void writeInt(byte[] b, int at, long v) {
        // Little-endian, as WAV requires; only the low 32 bits of v are kept.
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    private static void writeShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
                // 关闭失败不影响结果
            }
        }
    }

    private void changeState(final RecordState newState) {
        state = newState;
        // newState is captured so the listener sees each state in order even if state has moved on
        // when the post runs; the listener field itself is read at that later time.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onStateChange(newState);
                }
            }
        });
    }

    private void notifyError(final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onError(error);
                }
            }
        });
    }
}
