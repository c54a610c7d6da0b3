package com.netease.android.extension.timingschedule.never;

import com.netease.android.extension.timingschedule.TimingSchedule;

/**
 * A schedule that never runs its task.
 */
public class NeverTimingSchedule implements TimingSchedule {
    @Override
    public void start(Runnable task) {
    }

    @Override
    public void stop() {
    }
}
