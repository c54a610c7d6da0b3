package com.netease.triton.modules.detection;

import com.netease.android.extension.modular.SDKModule;
import com.netease.triton.TritonConfig;

/**
 * Runs detections: on demand and on the configured schedule.
 */
public interface IDetectionWorkerModule extends SDKModule<TritonConfig> {
    void startDetection();
}
