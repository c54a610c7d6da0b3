/*
 * Wraps a subclass's run step with a reentry guard and a fallback that consumes the consumer if
 * run did not. Listeners are kept in insertion order, and notifyDetectionStatus calls each of them
 * in that order with the given status. Adding the same listener twice keeps it only once.
 */
package com.netease.triton.framework.strategy.detection;

import com.netease.triton.framework.strategy.multi.AbstractMultiChildrenStrategy;
import com.netease.triton.modules.detection.NetworkDetectionStatus;
import com.netease.triton.modules.detection.OnDetectionListener;
import com.netease.triton.modules.detection.strategy.alpha.consumer.DetectionConsumable;
import com.netease.triton.modules.detection.strategy.alpha.consumer.IDetectionConsumer;
import com.netease.triton.modules.networkstatus.NetworkStatus;
import com.netease.triton.util.TritonShared;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 检测策略
 */
public abstract class AbstractDetectionStrategy<ChildrenExecuteResult> extends AbstractMultiChildrenStrategy<IDetectionConsumer, Void, ChildrenExecuteResult> implements DetectionStrategy {
    private boolean executing = false;
    private Set<OnDetectionListener> listeners = new LinkedHashSet<>();

    @Override
    public void notifyDetectionStatus(NetworkDetectionStatus status) {
        for (OnDetectionListener listener : listeners) {
            listener.onDetectionStatus(status);
        }
    }

    @Override
    public boolean removeListener(OnDetectionListener listener) {
        return listeners.remove(listener);
    }

    @Override
    public boolean addListener(OnDetectionListener listener) {
        return listeners.add(listener);
    }

    @Override
    public final Void execute(IDetectionConsumer consumer) {
        // A call made while an earlier execute is still running, for example from inside run,
        // returns null at once and skips the fallback.
        if (executing) {
            if (TritonShared.logger.isDebugEnabled()) {
                TritonShared.logger.logInfo("[AbstractDetectionStrategy]execute, is already executing, ignored.");
            }
            return null;
        }
        executing = true;
        try {
            run(consumer);
        } catch (Throwable e) {
            TritonShared.logger.logErrorWithCause("[AbstractDetectionStrategy]execute, error: ", e);
            // The error is rethrown after logging, but the finally block still clears the flag and
            // applies the fallback first.
            throw e;
        } finally {
            executing = false;
            // 未被消耗时，以未知状态结束
            if (consumer != null && !consumer.isConsumed()) {
                DetectionConsumable consumable = consumer.getConsumable();
                consumable.setNetworkStatus(NetworkStatus.UNKNOWN);
                consumable.consume();
            }
        }
        return null;
    }

    protected abstract void run(IDetectionConsumer consumer);
}
