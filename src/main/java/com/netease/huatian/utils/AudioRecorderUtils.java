package com.netease.huatian.utils;

import android.content.Context;

import cn.zalsara.yiliao.helper.media.audio.AudioRecorder;

/**
 * Starts and stops the voice recordings of the audio view.
 */
public class AudioRecorderUtils {

    /**
     * A recorder already recording into path, or null when recording could not start (the
     * listener then hears an aborted end).
     */
    public static AudioRecorder startRecord(Context context, String path, AudioRecorder.RecordListener listener) {
        AudioRecorder recorder = new AudioRecorder(path, listener);
        return recorder.start() ? recorder : null;
    }

    public static void stopRecord(Context context, AudioRecorder recorder) {
        if (recorder != null) {
            recorder.stop();
        }
    }
}
