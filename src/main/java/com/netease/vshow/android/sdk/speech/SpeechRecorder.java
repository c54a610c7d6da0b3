package com.netease.vshow.android.sdk.speech;

import android.content.Context;
import android.media.MediaRecorder;

import com.netease.vshow.android.sdk.utils.LogUtils;

import java.io.File;

/**
 * 录一段语音到缓存目录的文件里
 */
public class SpeechRecorder {

	private MediaRecorder recorder;
	private File output;

	/** format 是 MediaRecorder.OutputFormat 的值，suffix 是文件后缀如 ".amr" */
	public void start(int format, String suffix, Context context) {
		output = null;
		try {
			output = File.createTempFile("speech", suffix, context.getCacheDir());
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(format);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(output.getAbsolutePath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			LogUtils.error("SpeechRecorder", "start: " + e);
			release();
			if (output != null) {
				output.delete();
				output = null;
			}
		}
	}

	public void stop() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (Exception e) {
				LogUtils.error("SpeechRecorder", "stop: " + e);
			}
		}
	}

	public void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	public File getOutput() {
		return output;
	}
}
