/*
 * Re-encodes a video with ffmpeg into an H.264 mp4 at a target bitrate in the storage directory,
 * through one shared instance. compress kills any running task, resets the output path, input path
 * and state, then starts ffmpeg asynchronously. The response handler sets the state to success or
 * failure, posts a VideoCompressEvent under code 1104 and records a statistic. getState,
 * getOutputPath and getInputPath report on the most recent compress call.
 */
package com.netease.huatian.video.compress;

import android.content.Context;

import com.netease.huatian.common.log.L;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.event.VideoCompressEvent;
import com.netease.huatian.jsonbean.FFmpegElkBean;
import com.netease.huatian.jsonbean.ResponseElkBean;
import com.netease.huatian.video.utils.StorageUtil;
import com.netease.sfmsg.SFBridgeManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFtask;

public class VideoCompressor {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));


    /**
     * The values getState reports: idle while running or before any call, then success or failure.
     */
    public static int STATE_IDLE = 0;
    public static int STATE_SUCCESS = 1;
    public static int STATE_FAILED = 2;
    private static final VideoCompressor INSTANCE = new VideoCompressor();
    /**
     * Handle of the last started ffmpeg job, used to detect it and kill it when compress is called
     * again.
     */
    private FFtask ffmpegTask;
    private String outputFileName;
    private String outputPath;
    private int state = STATE_IDLE;
    private String inputPath;
    /**
     * Set at the start of compress; onSuccess subtracts it to report the duration in whole
     * seconds.
     */
    private long startTimeMillis = 0;

    private VideoCompressor() {

    }

    public static VideoCompressor getInstance() {
        return INSTANCE;
    }

    public void compress(Context context, String in) {
        // A new request supersedes the old one, so a still-running process is killed before the
        // new command starts.
        if (ffmpegTask != null && FFmpeg.getInstance(context).isCommandRunning(ffmpegTask)) {
            L.log("VideoCompressor", "method->compress cancel");
            FFmpeg.getInstance(context).killRunningProcesses(ffmpegTask);
            ffmpegTask = null;
        }
        startTimeMillis = System.currentTimeMillis();
        // The name is compress_ followed by a yyyyMMdd_HHmmss timestamp in the default locale and
        // the .mp4 extension.
        outputFileName = "compress_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".mp4";
        outputPath = StorageUtil.getStorageDir() + File.separator + outputFileName;
        String out = outputPath;
        inputPath = in;
        // Reset before starting, so anyone polling does not see the previous run's result.
        state = STATE_IDLE;
        // Each path is one argument as it stands, so paths with spaces reach ffmpeg whole.
        String[] command = {"-threads", "16", "-i", in, "-c:v", "libx264", "-preset", "fast", "-b:v", "1500k",
                "-bufsize", "2000k", "-maxrate", "2000k", "-minrate", "1200k", out};
        // Catches Throwable so that a failure to launch is reported the same way as an ffmpeg
        // failure, with the stack trace as the message.
        try {
            ffmpegTask = FFmpeg.getInstance(context).execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String message) {
                    L.log("VideoCompressor", "VideoCompressor->onFailure with: msg = [" + message + "]");
                    state = STATE_FAILED;
                    // A failure event carries 0 and an empty path; a success event carries 1 and
                    // outputPath.
                    SFBridgeManager.send(1104, new VideoCompressEvent(0, ""));
                    SendStatistic.recordStatistic("compress_fail", "ffmpeg", new ResponseElkBean().setErrmsg(message));
                }

                @Override
                public void onProgress(String message) {
                    super.onProgress(message);
                    L.log("Video", "Video->onProgress with: message = [" + message + "]");
                }

                @Override
                public void onStart() {
                    super.onStart();
                    L.log("VideoCompressor", "VideoCompressor->onStart");
                }

                @Override
                public void onSuccess(String message) {
                    L.log("VideoCompressor", "VideoCompressor->onSuccess with: msg = [" + message + "]");
                    state = STATE_SUCCESS;
                    SFBridgeManager.send(1104, new VideoCompressEvent(1, outputPath));
                    // Integer division truncates to seconds, so 2999 ms reports 2.
                    long duration = (System.currentTimeMillis() - startTimeMillis) / 1000;
                    L.log("VideoCompressor", "VideoCompressor->onSuccess duration : " + duration);
                    SendStatistic.recordStatistic("compress_success", "ffmpeg", new FFmpegElkBean(String.valueOf(duration)));
                }
            });
        } catch (Throwable e) {
            L.log("VideoCompressor", "VideoCompressor->compress with exception: " + e.getMessage());
            state = STATE_FAILED;
            SFBridgeManager.send(1104, new VideoCompressEvent(0, ""));
            SendStatistic.recordStatistic("compress_fail", "ffmpeg", new ResponseElkBean().setErrmsg(L.getStackTraceString(e)));
        }
    }

    public String getOutputPath() {
        return outputPath;
    }

    public int getState() {
        return state;
    }

    public String getInputPath() {
        return inputPath;
    }
}
