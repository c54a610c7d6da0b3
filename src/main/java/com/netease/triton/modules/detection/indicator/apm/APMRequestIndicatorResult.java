/*
 * Summarises a list of request snapshots in one pass at construction into a sample count, the
 * share that failed, the mean time of the successful ones and the newest complete snapshot, none
 * of which change afterwards.
 */
package com.netease.triton.modules.detection.indicator.apm;

import java.util.List;

/**
 * What the app's recent requests say: how many, the share that failed, their average time and the
 * newest one.
 */
public class APMRequestIndicatorResult {
    private final int sampleCount;
    private final float errorRate;
    private final float latency;
    private final RequestSnapshot snapshot;

    public APMRequestIndicatorResult(List<RequestSnapshot> snapshots) {
        int count = 0;
        int errors = 0;
        long total = 0;
        RequestSnapshot last = null;
        // The list itself must not be null; null and unfinished snapshots are skipped and count
        // toward nothing.
        for (RequestSnapshot s : snapshots) {
            if (s == null || !s.isComplete()) {
                continue;
            }
            count++;
            if (!s.isSuccess()) {
                errors++;
            } else {
                // Only successes add their time, so latency is the mean over successes. Example:
                // four complete requests, one failed, successes taking 100, 200 and 300 ms give
                // errorRate 0.25 and latency 200.
                total += s.getElapsedTime();
            }
            // The captor lists oldest first, so the last complete snapshot kept is the newest.
            last = s;
        }
        this.sampleCount = count;
        // Zero denominators give 0 rather than NaN: no samples gives errorRate 0, and all failed
        // gives latency 0.
        this.errorRate = count == 0 ? 0f : (float) errors / count;
        this.latency = count - errors == 0 ? 0f : (float) total / (count - errors);
        this.snapshot = last;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public float getErrorRate() {
        return errorRate;
    }

    public float getLatency() {
        return latency;
    }

    public RequestSnapshot getSnapshot() {
        return snapshot;
    }

    public String getDetailInfo() {
        return "samples=" + sampleCount + ", errorRate=" + errorRate + ", latency=" + latency;
    }

    @Override
    public String toString() {
        return "APMRequestIndicatorResult{" + getDetailInfo() + ", last=" + snapshot + "}";
    }
}
