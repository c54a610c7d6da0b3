package com.netease.triton.modules.detection.strategy.alpha.consumer;

import com.netease.triton.framework.consumable.oneoff.OneOffConsumer;

/**
 * Carries one detection through the strategies; consuming it publishes the status.
 */
public interface IDetectionConsumer extends OneOffConsumer<DetectionConsumable, Boolean> {

    /**
     * Whether no more strategies need to run: the status is already published.
     */
    default boolean isStopped() {
        return isConsumed();
    }
}
