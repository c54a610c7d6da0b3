/*
 * One shared instance counts activity starts against stops under its own lock. The app counts as
 * foreground while the count is above zero. The time of the last step from zero to one is kept.
 * The start and stop methods do not read their extra parameters.
 */
package com.netease.mam.agent.android.background;

/**
 * Counts started activities (and fragments that report themselves) to know whether the app is in
 * the foreground.
 */
public class ApplicationStateMonitor {
    private static final ApplicationStateMonitor INSTANCE = new ApplicationStateMonitor();

    private int startedCount;
    private long foregroundSince;

    public static ApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void activityStarted(String className, String methodName, Object[] args, Object target) {
        // The post-increment compares the old value, so only the first start stamps the time: 0 to
        // 1 records it, 1 to 2 does not.
        if (startedCount++ == 0) {
            foregroundSince = System.currentTimeMillis();
        }
    }

    public synchronized void activityStopped(String className, String methodName, Object[] args, Object target) {
        // The count never drops below zero, so a stop without a matching start is ignored.
        if (startedCount > 0) {
            startedCount--;
        }
    }

    public synchronized boolean isForeground() {
        return startedCount > 0;
    }

    public synchronized long getForegroundSince() {
        return foregroundSince;
    }
}
