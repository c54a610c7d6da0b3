package com.netease.triton.modules.detection.indicator.ping;

import com.netease.android.extension.cache.memory.SampleMemoryCacheItem;
import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.timeout.TimeoutTask;
import com.netease.triton.framework.consumable.Consumer;
import com.netease.triton.framework.indicator.AbstractIndicator;
import com.netease.triton.util.PingUtil;
import com.netease.triton.util.TritonShared;

/**
 * Pings a host and keeps the result in a cache for ttl, so repeated executes share one ping.
 */
public class PingIndicator<ConsumerType extends Consumer> extends AbstractIndicator<ConsumerType, PingResult> {
    private SampleMemoryCacheItem<PingResult> pingCache;

    public PingIndicator(PingRequest request, final int timeout, int ttl) {
        pingCache = new SampleMemoryCacheItem<>(
                ttl,
                new NFunc0R<PingResult>() {
                    @Override
                    public PingResult call() {
                        // The timeout covers both host selection and the ping itself.
                        TimeoutTask<PingResult> task = new TimeoutTask<>(
                                new NFunc0R<PingResult>() {
                                    @Override
                                    public PingResult call() {
                                        // Changes the shared request in place, so each load may
                                        // ping a different host.
                                        prepareRequest(request);
                                        return PingUtil.ping(request);
                                    }
                                },
                                timeout
                        );
                        PingResult result = task.execute();
                        // A null from the task becomes the shared EMPTY result, so execute never
                        // returns null from a load.
                        if (result == null) {
                            result = PingResult.EMPTY;
                        }

                        return result;
                    }
                }
        );
    }

    @Override
    public PingResult execute(ConsumerType consumer) {
        if (TritonShared.logger.isDebugEnabled()) {
            TritonShared.logger.logInfo("[PingIndicator]execute...");
        }
        return pingCache.get();
    }

    // Subclasses choose the target host before each ping.
    protected PingRequest prepareRequest(PingRequest request) {
        throw null;
    }

    @Override
    public void reset() {
        // Clears base state first, then the cached ping so the next execute pings again.
        super.reset();
        pingCache.clear();
    }
}
