/*
 * Plays queued gift items one at a time: enqueue wraps each item in a runnable that passes it to
 * the listener, and playNext posts the next queued runnable through ThreadHelp with a 300 ms
 * delay. `current` marks an item in progress; it stays set after posting, so nothing else is
 * started until playNext runs again.
 */
package com.netease.huatian.utils;

import com.netease.huatian.common.thread.ThreadHelp;

import java.util.ArrayDeque;

public class GiftPlayManager<T> {

	private ArrayDeque<GiftRunnable> queue;
	private GiftRunnable current;
	private boolean paused;

	public GiftPlayManager() {
		queue = new ArrayDeque<GiftRunnable>();
		current = null;
		paused = false;
	}

	private void pauseQueue() {
		this.paused = true;
	}

	private void resumeQueue() {
		// 恢复后，再播放下一句
		this.paused = false;
		startIfIdle();
	}

	private void startIfIdle() {
		if (current == null) {
			playNext();
		}
	}

	public void pause() {
		pauseQueue();
	}

	public void resume() {
		resumeQueue();
	}

	/**
	 * While paused, current is cleared so that resume starts the queue again; entries with null
	 * data are skipped.
	 */
	public void playNext() {
		if (paused) {
			current = null;
			return;
		}
		current = queue.poll();
		while (current != null && current.data == null) {
			current = queue.poll();
		}
		if (current != null && current.data != null) {
			ThreadHelp.postDelayed(current, 300);
		}
	}

	public void enqueue(final T data, final ShowAnimationListener<T> listener) {
		// New items are dropped once the queue holds more than 50 entries.
		if (queue.size() > 50) {
			return;
		}
		queue.offer(new GiftRunnable<T>(data) {
			@Override
			public void run() {
				if (listener != null) {
					listener.show(data);
				}
			}
		});
		startIfIdle();
	}

	public interface ShowAnimationListener<T> {
		public void show(T gift);
	}

	private abstract class GiftRunnable<T> implements Runnable {
		public final T data;

		public GiftRunnable(T data) {
			this.data = data;
		}
	}

}
