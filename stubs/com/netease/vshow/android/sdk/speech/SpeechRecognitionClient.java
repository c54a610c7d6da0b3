// Stand-in for the cloud speech-recognition service the live-show speak panel sends recordings
// to. That service can't be had here, so every request answers with the "service unavailable"
// error code, which the speak panel shows as a recognition error.
package com.netease.vshow.android.sdk.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.vshow.android.sdk.utils.ResultCallback;

public class SpeechRecognitionClient {

	public static final int ERROR_SERVICE_UNAVAILABLE = -1;

	public static void recognize(Context context, byte[] audio, final ResultCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onError(Integer.valueOf(ERROR_SERVICE_UNAVAILABLE));
			}
		});
	}
}
