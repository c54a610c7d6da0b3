package com.netease.triton.modules.detection;

/**
 * Told each status a detection strategy arrives at.
 */
public interface OnDetectionListener {
    void onDetectionStatus(NetworkDetectionStatus status);
}
