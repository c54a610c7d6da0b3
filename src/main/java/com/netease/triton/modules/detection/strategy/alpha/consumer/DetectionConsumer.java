/*
 * Consumes a DetectionConsumable once. It wraps the consumable's network status and detection
 * paths in a NetworkDetectionStatus and hands that to the strategy of the detection-strategy
 * module, which it looks up from the service keeper.
 */
package com.netease.triton.modules.detection.strategy.alpha.consumer;

import androidx.annotation.NonNull;

import com.netease.triton.framework.consumable.oneoff.AbstractOneOffConsumer;
import com.netease.triton.framework.strategy.detection.DetectionStrategy;
import com.netease.triton.modules.detection.NetworkDetectionStatus;
import com.netease.triton.modules.detection.strategy.IDetectionStrategyModule;
import com.netease.triton.util.TritonShared;
import com.netease.triton.util.TritonUtil;

public class DetectionConsumer extends AbstractOneOffConsumer<DetectionConsumable, Boolean> implements IDetectionConsumer {

    public DetectionConsumer(@NonNull DetectionConsumable consumable) {
        super(consumable);
        // Links the consumable back to this consumer at construction, so every consumer built here
        // is already attached.
        consumable.setConsumer(this);
    }

    @Override
    protected Boolean doConsume(Void aVoid) {
        IDetectionStrategyModule module = TritonUtil.getServiceKeeperController().obtainProxyOrNull(TritonShared.Service.DETECTION_STRATEGY_MODULE);
        if (module != null) {
            DetectionStrategy strategy = module.getDetectionStrategy();
            if (strategy != null) {
                strategy.notifyDetectionStatus(new NetworkDetectionStatus(consumable.getNetworkStatus(), consumable.getDetectionPaths()));
            }
        }
        // Returns true even when the module or strategy is missing and nothing was notified, so
        // true does not prove delivery.
        return true;
    }
}
