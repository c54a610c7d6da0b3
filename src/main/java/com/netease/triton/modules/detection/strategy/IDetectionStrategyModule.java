package com.netease.triton.modules.detection.strategy;

import com.netease.android.extension.modular.SDKModule;
import com.netease.triton.TritonConfig;
import com.netease.triton.framework.strategy.detection.DetectionStrategy;

/**
 * Module that exposes the detection strategy taken from the config at launch.
 */
public interface IDetectionStrategyModule extends SDKModule<TritonConfig> {
    DetectionStrategy getDetectionStrategy();
}
