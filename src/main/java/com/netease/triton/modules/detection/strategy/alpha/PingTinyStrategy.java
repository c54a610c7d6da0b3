/*
 * Turns a ping result into a NORMAL status when its packet loss rate lies in [0, 0.3]. A null
 * result, the EMPTY result, a missing packet result, or a loss rate outside that range returns
 * false without setting a status, so a ping alone never marks the network poor. The ping address,
 * or null, is recorded as the "Ping" detection path first.
 */
package com.netease.triton.modules.detection.strategy.alpha;

import androidx.annotation.Nullable;

import com.netease.triton.framework.executable.Executable;
import com.netease.triton.framework.strategy.tiny.AbstractTinyStrategy;
import com.netease.triton.modules.detection.indicator.ping.PingPacketResult;
import com.netease.triton.modules.detection.indicator.ping.PingResult;
import com.netease.triton.modules.detection.strategy.alpha.consumer.DetectionConsumable;
import com.netease.triton.modules.detection.strategy.alpha.consumer.IDetectionConsumer;
import com.netease.triton.modules.networkstatus.NetworkStatus;

public class PingTinyStrategy extends AbstractTinyStrategy<IDetectionConsumer, PingResult> {

    public PingTinyStrategy(Executable<IDetectionConsumer, PingResult> executable) {
        super(executable);
    }

    @Override
    protected @Nullable Boolean transform(IDetectionConsumer consumer, @Nullable PingResult pingResult) {
        DetectionConsumable consumable = consumer.getConsumable();
        consumable.addDetectionPath(
                "Ping",
                pingResult == null
                        ? null
                        : pingResult.getAddress()
        );

        boolean isConsumed = false;
        // EMPTY is compared by reference, so only that exact instance is skipped.
        if (pingResult != null && PingResult.EMPTY != pingResult) {
            PingPacketResult packetResult = pingResult.getPacketResult();
            if (packetResult == null) {
                return false;
            }
            float lossRate = packetResult.getLossRate();
            // 丢包率在0~0.3之间才视为网络正常
            if (!(lossRate >= 0 && lossRate <= 0.3f)) {
                // For example, a loss rate of 0.25 gives NORMAL and true, while 0.4 returns false
                // and the chain moves on; a negative or NaN rate also fails the check.
                return false;
            }
            isConsumed = true;
            consumable.setNetworkStatus(NetworkStatus.NORMAL);
            consumable.consume();
        }
        return isConsumed;
    }
}
