/*
 * Maps the traffic-stats speed reading onto a healthy status: 4096 or more gives NORMAL_EXCELLENT,
 * 2048 or more gives NORMAL_GOOD, and 512 or more gives NORMAL. Slower speeds never mark the
 * network poor; they return false and leave the decision to later strategies.
 */
package com.netease.triton.modules.detection.strategy.alpha;

import androidx.annotation.Nullable;

import com.netease.android.extension.log.NLogger;
import com.netease.triton.framework.executable.Executable;
import com.netease.triton.framework.strategy.tiny.AbstractTinyStrategy;
import com.netease.triton.modules.detection.strategy.alpha.consumer.DetectionConsumable;
import com.netease.triton.modules.detection.strategy.alpha.consumer.IDetectionConsumer;
import com.netease.triton.modules.networkstatus.NetworkStatus;
import com.netease.triton.util.TritonShared;

public class TrafficStatsSpeedTinyStrategy extends AbstractTinyStrategy<IDetectionConsumer, Float> {

    public TrafficStatsSpeedTinyStrategy(Executable<IDetectionConsumer, Float> executable) {
        super(executable);
    }

    @Override
    protected Boolean transform(IDetectionConsumer consumer, @Nullable Float speed) {
        DetectionConsumable consumable = consumer.getConsumable();
        consumable.addDetectionPath("TrafficStatsSpeed", speed);
        // The null speed is still recorded in the path before returning, so the trace shows the
        // step ran.
        if (speed == null) {
            return false;
        }
        boolean isConsumed = false;

        NLogger logger = TritonShared.logger;
        if (logger.isDebugEnabled()) {
            logger.logInfo("speed: " + speed);
        }

        // The thresholds are checked from highest to lowest, so each speed falls into exactly one
        // band. For example, 3000 fails the 4096 check, passes 2048 and gives NORMAL_GOOD, while
        // 400 passes none and returns false.
        if (speed >= 4 * 1024) {
            isConsumed = true;
            consumable.setNetworkStatus(NetworkStatus.NORMAL_EXCELLENT);
            consumable.consume();
        } else if (speed >= 2 * 1024) {
            isConsumed = true;
            consumable.setNetworkStatus(NetworkStatus.NORMAL_GOOD);
            consumable.consume();
        } else if (speed >= 512) {
            isConsumed = true;
            consumable.setNetworkStatus(NetworkStatus.NORMAL);
            consumable.consume();
        }
        return isConsumed;
    }
}
