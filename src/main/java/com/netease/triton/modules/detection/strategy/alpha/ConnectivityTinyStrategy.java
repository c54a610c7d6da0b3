/*
 * Reads the connectivity indicator and settles the status only on an explicit false, setting
 * POOR_NONE and consuming; true or null is recorded in the path and passes on.
 */
package com.netease.triton.modules.detection.strategy.alpha;

import androidx.annotation.Nullable;

import com.netease.triton.framework.executable.Executable;
import com.netease.triton.framework.strategy.tiny.AbstractTinyStrategy;
import com.netease.triton.modules.detection.strategy.alpha.consumer.DetectionConsumable;
import com.netease.triton.modules.detection.strategy.alpha.consumer.IDetectionConsumer;
import com.netease.triton.modules.networkstatus.NetworkStatus;

public class ConnectivityTinyStrategy extends AbstractTinyStrategy<IDetectionConsumer, Boolean> {

    public ConnectivityTinyStrategy(Executable<IDetectionConsumer, Boolean> executable) {
        super(executable);
    }

    @Override
    protected Boolean transform(IDetectionConsumer consumer, @Nullable Boolean isConnectionAccessible) {
        DetectionConsumable consumable = consumer.getConsumable();
        consumable.addDetectionPath("Connectivity", isConnectionAccessible);

        boolean isConsumed;
        // Null is treated like true (not decided), so a missing reading never marks the network as
        // down.
        if (isConnectionAccessible != null && !isConnectionAccessible) {
            isConsumed = true;
            consumable.setNetworkStatus(NetworkStatus.POOR_NONE);
            consumable.consume();
        } else {
            isConsumed = false;
        }
        return isConsumed;
    }
}
