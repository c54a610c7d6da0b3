/*
 * Classifies a socket probe latency, where null or -1 means the probe failed and gives POOR_NONE.
 * A latency up to 800 gives NORMAL and anything higher gives POOR. Every branch sets a status,
 * consumes and returns true.
 */
package com.netease.triton.modules.detection.strategy.alpha;

import androidx.annotation.Nullable;

import com.netease.triton.framework.executable.Executable;
import com.netease.triton.framework.strategy.tiny.AbstractTinyStrategy;
import com.netease.triton.modules.detection.strategy.alpha.consumer.DetectionConsumable;
import com.netease.triton.modules.detection.strategy.alpha.consumer.IDetectionConsumer;
import com.netease.triton.modules.networkstatus.NetworkStatus;

public class SocketTinyStrategy extends AbstractTinyStrategy<IDetectionConsumer, Integer> {

    public SocketTinyStrategy(Executable<IDetectionConsumer, Integer> executable) {
        super(executable);
    }

    @Override
    protected Boolean transform(IDetectionConsumer consumer, @Nullable Integer latency) {
        DetectionConsumable consumable = consumer.getConsumable();
        // Null is logged as -1, so a missing result and an explicit -1 look the same in the path.
        consumable.addDetectionPath("Socket", latency == null ? -1 : latency);

        boolean isConsumed;
        if (latency != null && -1 != latency) {
            isConsumed = true;
            // The bound is inclusive: 800 gives NORMAL and 801 gives POOR.
            if (latency <= 800) {
                // 有网且延迟正常
                consumable.setNetworkStatus(NetworkStatus.NORMAL);
                consumable.consume();
            } else {
                // 有网但延迟过高
                consumable.setNetworkStatus(NetworkStatus.POOR);
                consumable.consume();
            }
        } else {
            isConsumed = true;
            consumable.setNetworkStatus(NetworkStatus.POOR_NONE);
            consumable.consume();
        }
        return isConsumed;
    }
}
