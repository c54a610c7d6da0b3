/*
 * Cycles an image view through a list of drawable resources on the main looper. start cancels any
 * loop already running, resets the index and shows the first frame at once. Each run then posts
 * itself again after interval ms until stop removes it. If the view is null or there are no
 * frames, the loop doesn't run.
 */
package com.netease.vshow.android.sdk.view;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * 在一个图片视图上循环播放几帧图片
 */
public class LoadingAnimator {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ImageView imageView;
	private int[] frames;
	private int interval;
	private int index;

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			if (imageView == null || frames == null || frames.length == 0) {
				return;
			}
			imageView.setImageResource(frames[index % frames.length]);
			index++;
			handler.postDelayed(this, interval);
		}
	};

	public void start(ImageView imageView, int[] frames, int interval) {
		stop();
		this.imageView = imageView;
		this.frames = frames;
		this.interval = interval;
		this.index = 0;
		nextFrame.run();
	}

	public void stop() {
		handler.removeCallbacks(nextFrame);
	}
}
