/*
 * Records mono 16-bit microphone audio and encodes it to AAC in a file, with pause, resume and an
 * optional length limit. prepare opens an AudioRecord at the highest sample rate that works, opens
 * the output file and starts the encoder. start and resume launch a capture thread and an encode
 * thread: the first reads PCM chunks into a bounded queue, and the second drains that queue into
 * the file. The state field gates every public call, and a static flag makes prepare fail while
 * another instance is prepared and not yet released. stop and pause clear the capture flag, and
 * the encode thread then closes the file and either posts onFinished and releases (Stopped) or
 * marks the recording Paused.
 */
package cn.zalsara.yiliao.helper.media.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Log;

import cn.zalsara.yiliao.helper.media.audio.aac.AacEncoder;
import cn.zalsara.yiliao.util.DownloadExecutor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * android录音帮助类
 */

public class AacAudioRecorder {

    /**
     * Shared by every instance; it is set when prepare succeeds and cleared in release, so prepare
     * reports -1 while another recorder is active.
     */
    private static boolean instanceActive;

    /**
     * Posts onFinished to the main thread, because recording usually finishes on the encode
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private int audioSource = MediaRecorder.AudioSource.MIC;
    private int sampleRate;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int channelCount = 1;
    /**
     * The capture thread rewrites this on each read: 10·log10 of the chunk's mean squared sample,
     * times 1000, or 0 when a read returns nothing.
     */
    private int volumeDb = 0;
    /**
     * Counts PCM bytes read so far, kept across pause and resume; getDuration derives milliseconds
     * from it.
     */
    private int bytesRecorded = 0;
    private int bufferSize;
    /**
     * In milliseconds; -1 means no limit.
     */
    private int maxDuration;

    private String outputPath;

    private boolean highRateSupported;

    private AudioRecord audioRecord;
    private BlockingQueue<ArrayOfByte> pcmQueue;
    private AudioEncoder encoder;
    private FileOutputStream outputStream;

    /**
     * Volatile because both worker threads poll it while other threads change it; clearing it ends
     * both loops.
     */
    private volatile boolean capturing;

    private RecorderListenerAdapter listener;

    private State state;

    public AacAudioRecorder(String outputPath, RecorderListenerAdapter listener, int maxDuration) {
        this.outputPath = outputPath;
        highRateSupported = AudioUtil.isHighRateSupported();
        if (listener == null) {
            this.listener = new RecorderListenerAdapter();
        } else {
            this.listener = listener;
        }
        // Any value below -1 is folded into -1, the no-limit value.
        if (maxDuration < -1) {
            this.maxDuration = -1;
        } else {
            this.maxDuration = maxDuration;
        }
        state = State.Idle;
    }

    /**
     * 录音前准备
     *
     * @throws IllegalStateException
     */
    public synchronized boolean prepare() throws IllegalStateException {
        if (state != State.Idle) {
            throw new IllegalStateException("must call when aacAudioRecorder in state idle");
        }
        // -1 means another instance is already prepared.
        if (instanceActive) {
            listener.onError(-1);
            return false;
        }
        if (!createAudioRecord()) {
            listener.onError(-2);
            state = State.Error;
            return false;
        }
        if (!prepareOutput()) {
            // The record was already created, so it is released before output failure is reported
            // as -3.
            audioRecord.release();
            listener.onError(-3);
            state = State.Error;
            return false;
        }
        state = State.Ready;
        instanceActive = true;
        return true;
    }

    /**
     * 开始录音
     *
     * @throws IllegalStateException
     */
    public synchronized void start() throws IllegalStateException {
        if (state != State.Ready) {
            throw new IllegalStateException("must call when aacAudioRecorder in state Ready");
        }
        // -5 means the limit is already reached; the state stays Ready.
        if (isDurationExceeded()) {
            listener.onError(-5);
            return;
        }
        startCapture();
    }

    /**
     * 结束录音
     *
     * @throws IllegalStateException
     */
    public synchronized void stop() throws IllegalStateException {
        // When Recording, only the capture flag is cleared; the encode thread closes the file,
        // posts onFinished and releases because state is already Stopped. Ready and Paused have no
        // running threads, so release, and a paused recording's onFinished, happen here.
        switch (state) {
            case Recording:
                state = State.Stopped;
                stopCapture();
                break;
            case Ready:
            case Paused:
                if (state == State.Paused) {
                    // A paused recording has no encode thread left to report completion, so the
                    // byte-based estimate is posted from here.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinished(getDuration());
                        }
                    });
                }
                state = State.Stopped;
                release();
                break;
            default:
                throw new IllegalStateException("must call when aacAudioRecorder in state Ready, Recording or Paused");
        }
    }

    /**
     * 暂停录音
     *
     * @throws IllegalStateException
     */
    public synchronized void pause() throws IllegalStateException {
        if (state != State.Recording) {
            throw new IllegalStateException("must call when aacAudioRecorder in state Recording");
        }
        // Pausing is transient: the encode thread moves it to Paused only after closing the file,
        // so resume() throws until then.
        state = State.Pausing;
        stopCapture();
    }

    /**
     * 录音继续
     *
     * @throws IllegalStateException
     */
    public synchronized void resume() throws IllegalStateException {
        if (state != State.Paused) {
            throw new IllegalStateException("must call when aacAudioRecorder in state Paused");
        }
        if (isDurationExceeded()) {
            listener.onError(-5);
            return;
        }
        try {
            // Append mode makes new AAC data follow what was written before the pause; the encoder
            // started in prepare is reused.
            outputStream = new FileOutputStream(outputPath, true);
        } catch (IOException e) {
            Log.e("AacAudioRecorder", Log.getStackTraceString(e));
            listener.onError(-4);
            state = State.Error;
            release();
            return;
        }
        startCapture();
    }

    public int getVolumeDb() {
        return volumeDb;
    }

    public State getState() {
        return state;
    }

    /**
     * 获取录音时长，不精确时有误差
     */
    public int getDuration() {
        // 按照16bit计算
        return (int) (1000.0 * bytesRecorded / 2.0 / sampleRate);
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    /**
     * Compares the getDuration estimate with the limit. The estimate is bytes / 2 / sampleRate
     * seconds, so 320000 bytes at 16000 Hz gives 10000 ms. The result is always false for -1.
     */
    public boolean isDurationExceeded() {
        return maxDuration == -1 ? false : getDuration() > maxDuration;
    }

    public void setListener(RecorderListenerAdapter listener) {
        if (listener == null) {
            this.listener = new RecorderListenerAdapter();
        } else {
            this.listener = listener;
        }
    }

    /**
     * 创建录音器
     */
    private boolean createAudioRecord() {
        if (highRateSupported) {
            // The || chain stops at the first rate whose record initializes, so 44100 is
            // preferred, then 16000, then 8000.
            return tryCreateRecord(44100) ||
                    tryCreateRecord(16000) ||
                    tryCreateRecord(8000);
        } else {
            return tryCreateRecord(8000);
        }
    }

    private boolean tryCreateRecord(int sampleRate) {
        // The minimum buffer for this rate; the capture thread reads chunks of exactly this size.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        if (bufferSize == AudioRecord.ERROR_BAD_VALUE || bufferSize == AudioRecord.ERROR) {
            return false;
        }
        try {
            audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
        } catch (IllegalArgumentException ex) {
            Log.e("AacAudioRecorder", Log.getStackTraceString(ex));
            return false;
        }
        // This is set before the state check, so after a failed attempt it holds the rejected rate
        // until a later attempt overwrites it.
        this.sampleRate = sampleRate;
        // A constructed record can still fail to initialize; it is released so that the next rate
        // can be tried.
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            return false;
        }
        return true;
    }

    private boolean prepareOutput() {
        if (TextUtils.isEmpty(outputPath)) {
            return false;
        }
        try {
            // Truncates any existing file at the path.
            outputStream = new FileOutputStream(outputPath);
        } catch (IOException e) {
            Log.e("AacAudioRecorder", Log.getStackTraceString(e));
            return false;
        }
        // Holds up to 1024 PCM chunks between the capture thread and the encode thread.
        pcmQueue = new ArrayBlockingQueue<>(1024);
        encoder = AacEncoder.getInstance();
        encoder.init(sampleRate, channelCount);
        encoder.start();
        return true;
    }

    private void startCapture() {
        // The state and the flag are set before the threads are submitted, so their loops do not
        // exit at once.
        state = State.Recording;
        capturing = true;
        DownloadExecutor.execute(new AudioCaptureRunnable());
        DownloadExecutor.execute(new AudioEncodeRunnable());
        audioRecord.startRecording();
    }

    private void stopCapture() {
        // Clearing the flag ends both worker loops.
        capturing = false;
        audioRecord.stop();
    }

    /**
     * 释放所有资源
     */
    private void release() {
        audioRecord.release();
        // Frees the shared slot so that another instance can prepare.
        instanceActive = false;
    }

    /**
     * 获取最大录音时间
     * 90秒
     */
    public int getMaxRecordTime(){
        // A fixed 90000 ms, independent of maxDuration.
        return 90000;
    }

    /**
     * 获取最小录音时间
     * 35秒
     */
    public int getMinRecordTime(){
        return 35000;
    }

    /**
     * 录音状态枚举类：
     */
    public enum State {
        /**
         * Idle becomes Ready after prepare, then Recording after start or resume, then Pausing and
         * Paused, or Stopped; Error follows a failed prepare or resume.
         */
        Idle, Ready, Recording, Pausing, Paused, Stopped, Error
    }

    /**
     * Default no-op listener, used whenever null is passed, so callbacks need no null checks.
     */
    public static class RecorderListenerAdapter {
        @UiThread
        public void onFinished(int duration) {
        }

        @UiThread
        public void onError(int errCode) {
        }
    }

    /**
     * 开始录音时创建的录音线程
     */
    private class AudioCaptureRunnable implements Runnable {
        @Override
        public void run() {
            while (capturing) {
                // Locked so the check and stop() see the same state as the public methods; once
                // stop() sets Stopped and clears the flag, the loop ends after this pass.
                synchronized (AacAudioRecorder.this) {
                    if (isDurationExceeded() && state == State.Recording) {
                        AacAudioRecorder.this.stop();
                    }
                }
                byte[] buffer = new byte[bufferSize];
                int result = audioRecord.read(buffer, 0, buffer.length);
                volumeDb = 0;
                if (result > 0) {
                    // offer drops the chunk instead of blocking when the queue already holds 1024.
                    pcmQueue.offer(new ArrayOfByte(buffer, result));
                    // 统计大小
                    bytesRecorded += result;
                    long db = 0;
                    int sampleCount = 0;
                    short data;
                    // Each sample is two bytes combined by AudioUtil.toShort, and the squares are
                    // summed in a long.
                    for (int i = 0; i < result / 2; i++, sampleCount++) {
                        data = AudioUtil.toShort(buffer[i * 2], buffer[i * 2 + 1]);
                        db += (data * data);
                    }
                    // Example: samples all of magnitude 100 give a mean square of 10000, a log10
                    // of 4 and 40 dB, stored as 40000.
                    volumeDb = (int) (10 * Math.log10(1d * db / sampleCount) * 1000);
                    Log.i("AacAudioRecorder", "db * factor is : " + volumeDb);
                } else {
                    Log.i("AacAudioRecorder", "result is " + result + " it is bad value !");
                }

            }
        }
    }

    /**
     * 编码并写入文件
     * 编码并调用录音回调
     */
    private class AudioEncodeRunnable implements Runnable {
        /**
         * Length measured from the written file in ms, or -1 when measuring fails; the posted
         * onFinished runnable reads it.
         */
        private int duration;

        @Override
        public void run() {
            while (capturing) {
                try {
                    ArrayOfByte arrayOfByte;
                    // Drains the queue until a 200 ms poll returns nothing, then rechecks the
                    // capture flag.
                    while ((arrayOfByte = pcmQueue.poll(200, TimeUnit.MILLISECONDS)) != null) {
                        byte[] pcm = arrayOfByte.data;
                        byte[] data = encoder.encode(pcm);
                        if (data != null) {
                            try {
                                outputStream.write(data);
                            } catch (IOException e) {
                                Log.e("AacAudioRecorder", Log.getStackTraceString(e));
                            }
                        }

                    }
                } catch (InterruptedException e) {
                    Log.e("AacAudioRecorder", Log.getStackTraceString(e));
                }
            }
            duration = -1;
            try {
                outputStream.flush();
                outputStream.close();
                outputStream = null;
                // The finished file is opened to read its real duration; the player is released
                // whether or not prepare succeeds.
                MediaPlayer player = new MediaPlayer();
                try {
                    player.setDataSource(outputPath);
                    player.prepare();
                    duration = player.getDuration();
                } finally {
                    player.release();
                }
            } catch (IOException e) {
                Log.e("AacAudioRecorder", Log.getStackTraceString(e));
            }
            // 结束编码，如果state是stopped，要回收; only a stop finishes the recording, a pause
            // leaves it open for resume().
            if (state == State.Stopped) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Falls back to the byte-based estimate when the file could not be
                        // measured.
                        listener.onFinished(duration < 0 ? getDuration() : duration);
                    }
                });
                AacAudioRecorder.this.release();
            } else if (state == State.Pausing) {
                state = State.Paused;
            }
        }
    }

}
