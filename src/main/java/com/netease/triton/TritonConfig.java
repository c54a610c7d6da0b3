/*
 * Holds the SDK's detection settings: allowed and blocked host lists, timeouts and intervals, two
 * enable flags, a timing schedule, a detection strategy and a request snapshot captor. clone makes
 * a shallow copy, so a copy shares the host lists and other referenced objects with its source.
 * Only some fields have setters here, and getters hand out the stored objects directly.
 */
package com.netease.triton;

import androidx.annotation.NonNull;

import com.netease.android.extension.timingschedule.TimingSchedule;
import com.netease.triton.exporter.RequestSnapshotCaptor;
import com.netease.triton.framework.strategy.detection.DetectionStrategy;
import com.netease.triton.util.TritonShared;

import java.util.ArrayList;
import java.util.List;

public class TritonConfig implements Cloneable {
    private List<String> whiteHosts = new ArrayList<>();
    private List<String> blackHosts = new ArrayList<>();
    private boolean defaultEnabled = true;
    /**
     * Timeouts default to 15 * 1000 = 15000 and the intervals to 1000, all in one unit.
     */
    private int detectTimeout = 15 * 1000;
    private int sampleTimeout = 15 * 1000;
    private int sampleInterval = 1000;
    private int retryTimeout = 15 * 1000;
    private int retryInterval = 1000;
    private TimingSchedule timingSchedule;
    /**
     * Starts false, while defaultEnabled starts true; the two flags are read separately.
     */
    private boolean enabled;
    private DetectionStrategy detectionStrategy;
    private RequestSnapshotCaptor requestSnapshotCaptor;

    public TritonConfig() {
    }

    @NonNull
    @Override
    public TritonConfig clone() {
        try {
            // CloneNotSupportedException can't occur because the class implements Cloneable, so
            // the fallback of returning this is not reached.
            return (TritonConfig) super.clone();
        } catch (CloneNotSupportedException e) {
            TritonShared.logger.logError("[TritonConfig]clone, error: " + e);
        }
        return this;
    }

    public RequestSnapshotCaptor getRequestSnapshotCaptor() {
        return requestSnapshotCaptor;
    }

    /**
     * Returns the live list, so changes made by the caller show up in this config and in any clone
     * that shares it.
     */
    public List<String> getBlackHosts() {
        return blackHosts;
    }

    public DetectionStrategy getDetectionStrategy() {
        return detectionStrategy;
    }

    public int getDetectTimeout() {
        return detectTimeout;
    }

    public int getSampleTimeout() {
        return sampleTimeout;
    }

    public int getSampleInterval() {
        return sampleInterval;
    }

    public List<String> getWhiteHosts() {
        return whiteHosts;
    }

    public int getRetryTimeout() {
        return retryTimeout;
    }

    public int getRetryInterval() {
        return retryInterval;
    }

    public TimingSchedule getTimingSchedule() {
        return timingSchedule;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDefaultEnabled() {
        return defaultEnabled;
    }

    public void setRequestSnapshotCaptor(RequestSnapshotCaptor requestSnapshotCaptor) {
        this.requestSnapshotCaptor = requestSnapshotCaptor;
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void setDetectionStrategy(DetectionStrategy strategy) {
        this.detectionStrategy = strategy;
    }

    public void setWhiteHosts(List<String> list) {
        // Null is replaced by a new empty list, so getWhiteHosts doesn't return null after this
        // call; a non-null list is stored as given.
        this.whiteHosts = list == null ? new ArrayList<String>() : list;
    }

    public void setTimingSchedule(TimingSchedule schedule) {
        this.timingSchedule = schedule;
    }
}
