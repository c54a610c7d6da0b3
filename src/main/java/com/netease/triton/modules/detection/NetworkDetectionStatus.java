package com.netease.triton.modules.detection;

import androidx.annotation.Nullable;

import com.netease.triton.modules.networkstatus.NetworkStatus;

import org.json.JSONArray;

/**
 * The outcome of one detection: the network's status and the path of checks that led to it.
 */
public class NetworkDetectionStatus {
    /**
     * Answered while Triton is not running.
     */
    public static final NetworkDetectionStatus UNAVAILABLE = new NetworkDetectionStatus(NetworkStatus.UNKNOWN, null);
    public static final NetworkDetectionStatus UNKNOWN = new NetworkDetectionStatus(NetworkStatus.UNKNOWN, null);

    private final NetworkStatus state;
    @Nullable
    private final JSONArray detectionPaths;

    public NetworkDetectionStatus(NetworkStatus state, @Nullable JSONArray detectionPaths) {
        this.state = state == null ? NetworkStatus.UNKNOWN : state;
        this.detectionPaths = detectionPaths;
    }

    public NetworkStatus getState() {
        return state;
    }

    @Nullable
    public JSONArray getDetectionPaths() {
        return detectionPaths;
    }

    @Override
    public String toString() {
        return "NetworkDetectionStatus{state=" + state + ", paths=" + detectionPaths + "}";
    }
}
