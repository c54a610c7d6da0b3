package com.netease.android.extension.timingschedule;

/**
 * Runs a task again and again on some schedule until stopped.
 */
public interface TimingSchedule {
    void start(Runnable task);

    void stop();
}
