package com.netease.vshow.android.sdk.speech;

import android.content.Context;

/**
 * 是否正在录音（录音时播放器要静音）
 */
public class RecordingState {

	private static RecordingState instance;
	private boolean recording = false;

	public static synchronized RecordingState getInstance(Context context) {
		if (instance == null) {
			instance = new RecordingState();
		}
		return instance;
	}

	public boolean isRecording() {
		return recording;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}
}
