/*
 * Turns an APM request summary into a network status, acting only when there are at least 5
 * samples and the latest snapshot is complete with an elapsed time of at least 100. An error rate
 * of 0.5 or more gives POOR, and exactly zero hands off to applyLatencyStatus for a latency band.
 * Any other rate leaves the status unset and returns false, so AlphaDetectionStrategy goes on to
 * its next strategy. The result, or null, is always recorded as the "APMRequest" detection path
 * first, so the path shows this step even when it decides nothing.
 */
package com.netease.triton.modules.detection.strategy.alpha;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.android.extension.log.NLogger;
import com.netease.triton.framework.executable.Executable;
import com.netease.triton.framework.strategy.tiny.AbstractTinyStrategy;
import com.netease.triton.modules.detection.indicator.apm.APMRequestIndicatorResult;
import com.netease.triton.modules.detection.indicator.apm.RequestSnapshot;
import com.netease.triton.modules.detection.strategy.alpha.consumer.DetectionConsumable;
import com.netease.triton.modules.detection.strategy.alpha.consumer.IDetectionConsumer;
import com.netease.triton.modules.networkstatus.NetworkStatus;
import com.netease.triton.util.TritonShared;

public class APMRequestTinyStrategy extends AbstractTinyStrategy<IDetectionConsumer, APMRequestIndicatorResult> {

    public APMRequestTinyStrategy(@NonNull Executable<IDetectionConsumer, APMRequestIndicatorResult> executable) {
        super(executable);
    }

    @Override
    protected Boolean transform(IDetectionConsumer consumer, @Nullable APMRequestIndicatorResult apmResult) {
        DetectionConsumable consumable = consumer.getConsumable();
        consumable.addDetectionPath("APMRequest", apmResult == null ? null : apmResult.getDetailInfo());
        NLogger logger = TritonShared.logger;
        if (logger.isDebugEnabled()) {
            if (apmResult == null) {
                logger.logInfo("[APMRequestTinyStrategy]proceed, apmResult is null.");
            } else {
                logger.logInfo("apmResult: " + apmResult);
            }
        }
        // Stays false when there are fewer than 5 samples or a non-zero error rate under 0.5; for
        // example, 6 samples, elapsed 150 and rate 0.2 match neither branch and the method returns
        // false.
        boolean isConsumed = false;
        if (apmResult != null && apmResult.getSampleCount() >= 5) {
            RequestSnapshot lastApmRequest = apmResult.getSnapshot();
            // Enough samples but no snapshot counts as undecided, not as a bad network.
            if (lastApmRequest == null) {
                return false;
            }
            if (lastApmRequest.isComplete() && (!(lastApmRequest.getElapsedTime() < 100))) {
                float errorRate = apmResult.getErrorRate();
                if (errorRate >= 0.5f) {
                    consumable.setNetworkStatus(NetworkStatus.POOR);
                    consumable.consume();
                    isConsumed = true;
                } else if (errorRate == 0.0f) {
                    applyLatencyStatus(consumer, apmResult);
                    isConsumed = true;
                }
            }
        }
        return isConsumed;
    }

    /**
     * Always sets a status and consumes, so the caller can report true without checking. The bands
     * are: up to 0 gives NORMAL, (0, 200] gives NORMAL_EXCELLENT, (200, 500] gives NORMAL_GOOD,
     * and anything above 500 gives NORMAL. For example, an average of 350 gives NORMAL_GOOD and
     * 1200 gives NORMAL.
     */
    private void applyLatencyStatus(IDetectionConsumer consumer, @NonNull APMRequestIndicatorResult apmResult) {
        float avgLatency = apmResult.getLatency();
        if (avgLatency <= 0) {
            DetectionConsumable consumable = consumer.getConsumable();
            consumable.setNetworkStatus(NetworkStatus.NORMAL);
            consumable.consume();
        } else if (avgLatency <= 200) {
            DetectionConsumable consumable = consumer.getConsumable();
            consumable.setNetworkStatus(NetworkStatus.NORMAL_EXCELLENT);
            consumable.consume();
        } else if (avgLatency <= 500) {
            DetectionConsumable consumable = consumer.getConsumable();
            consumable.setNetworkStatus(NetworkStatus.NORMAL_GOOD);
            consumable.consume();
        } else if (avgLatency <= 1000) {
            DetectionConsumable consumable = consumer.getConsumable();
            consumable.setNetworkStatus(NetworkStatus.NORMAL);
            consumable.consume();
        } else {
            DetectionConsumable consumable = consumer.getConsumable();
            consumable.setNetworkStatus(NetworkStatus.NORMAL);
            consumable.consume();
        }
    }
}
