package com.netease.huatian.module.welcome;

import android.os.CountDownTimer;

/**
 * Counts down from a total time in steps of an interval, both in milliseconds, and reports the
 * start, each tick, the finish and a cancel to one listener.
 */
public class CounterDown {

    private final CountDownTimer timer;
    private OnTickListener listener;

    public CounterDown(long millisInFuture, long countDownInterval) {
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        };
    }

    public void setOnTickListener(OnTickListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (listener != null) {
            listener.onStart();
        }
        timer.start();
    }

    public void cancel() {
        timer.cancel();
        if (listener != null) {
            listener.onCancel();
        }
    }

    public abstract static class OnTickListener {
        public void onStart() {
        }

        public abstract void onTick(long millisUntilFinished);

        public abstract void onFinish();

        public void onCancel() {
        }
    }
}
