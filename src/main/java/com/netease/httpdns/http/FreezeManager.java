/*
 * Counts consecutive failures under one lock. The third failure freezes requests for five minutes
 * (300000 ms) and resets the count, so after the freeze three new failures are needed. Any success
 * lifts the freeze at once.
 */
package com.netease.httpdns.http;

/**
 * Stops asking the HTTP DNS servers for a while after several requests in a row failed.
 */
public class FreezeManager {
    private static final FreezeManager INSTANCE = new FreezeManager();
    private static final int MAX_FAILURES = 3;
    private static final long FREEZE_MILLIS = 5 * 60 * 1000;

    private int failures;
    private long frozenUntil;

    public static FreezeManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isHttpDnsFrozen() {
        return System.currentTimeMillis() < frozenUntil;
    }

    public synchronized void onRequestSuccess() {
        failures = 0;
        frozenUntil = 0;
    }

    public synchronized void onRequestFail() {
        if (++failures >= MAX_FAILURES) {
            failures = 0;
            frozenUntil = System.currentTimeMillis() + FREEZE_MILLIS;
        }
    }
}
