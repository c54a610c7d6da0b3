package com.netease.triton.modules.detection.indicator.trafficstats;

import android.net.TrafficStats;

import com.netease.triton.framework.consumable.Consumer;
import com.netease.triton.framework.indicator.AbstractIndicator;
import com.netease.triton.util.TritonShared;
import com.netease.triton.util.TritonUtil;

/**
 * Receive speed in kbit/s, measured over the time since the previous execute.
 */
public class TrafficStatsSpeedIndicator<ConsumerType extends Consumer> extends AbstractIndicator<ConsumerType, Float> {
    private long lastTotalBytes = 0;
    private long lastTime = 0;

    private long readTotalRxBytes() {
        long totalRxBytes = 0;
        try {
            // Returns 0 when per-app stats are unsupported or the read throws.
            totalRxBytes = TrafficStats.getUidRxBytes(
                    TritonUtil.getContext().getApplicationInfo().uid
            ) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes());
        } catch (Throwable throwable) {
            TritonShared.logger.logErrorWithCause("[TrafficStatsSpeedIndicator]getTotalRxBytes, error: ", throwable);
        }

        return totalRxBytes;
    }

    @Override
    public Float execute(ConsumerType consumer) {
        if (TritonShared.logger.isDebugEnabled()) {
            TritonShared.logger.logInfo("[TrafficStatsSpeedIndicator]execute...");
        }
        long currentTotalBytes = readTotalRxBytes();
        long currentTime = System.currentTimeMillis();
        if (lastTime == 0) {
            // No baseline yet: record this sample and report no speed.
            lastTime = currentTime;
            lastTotalBytes = currentTotalBytes;
            return 0f;
        }
        if (currentTime == lastTime) {
            return 0f;
        }
        // Example: 125000 bytes over 2000 ms gives 1000000 bits, 976.56 kbit, so 488.28 kbit/s.
        long bit = (currentTotalBytes - lastTotalBytes) * 8;
        if (TritonShared.logger.isDebugEnabled()) {
            TritonShared.logger.logInfo("totalBit: " + bit);
        }
        float speed = (bit / 1024.0f) / ((currentTime - lastTime) / 1000.0f);
        // The current sample becomes the baseline for the next call.
        lastTime = currentTime;
        lastTotalBytes = currentTotalBytes;

        return speed;
    }
}
