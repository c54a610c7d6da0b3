package com.netease.triton.modules.detection.indicator.socket;

import com.netease.android.extension.cache.memory.SampleMemoryCacheItem;
import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.timeout.TimeoutTask;
import com.netease.triton.framework.consumable.Consumer;
import com.netease.triton.framework.indicator.AbstractIndicator;
import com.netease.triton.util.SocketUtil;
import com.netease.triton.util.TritonShared;

/**
 * Tries a socket connection to the request's host and port, keeping the result in a cache for ttl.
 */
public class SocketIndicator<ConsumerType extends Consumer> extends AbstractIndicator<ConsumerType, Integer> {
    private SampleMemoryCacheItem<Integer> socketCache;

    public SocketIndicator(final SocketRequest request, final int timeout, int ttl) {
        socketCache = new SampleMemoryCacheItem<>(
                ttl,
                new NFunc0R<Integer>() {
                    @Override
                    public Integer call() {
                        // Picks the host before the timeout task starts, so selection time is not
                        // counted against the timeout.
                        prepareRequest(request);
                        if (TritonShared.logger.isDebugEnabled()) {
                            TritonShared.logger.logInfo("[SocketIndicator]socketCache, Reset " + request.getHost() + " socket cache");
                        }

                        TimeoutTask<Integer> task = new TimeoutTask<>(
                                new NFunc0R<Integer>() {
                                    @Override
                                    public Integer call() {
                                        // The same timeout bounds both the connect call and the
                                        // task that wraps it.
                                        return SocketUtil.connect(request.getHost(), request.getPort(), timeout);
                                    }
                                },
                                timeout
                        );
                        Integer result = task.execute();
                        // A null from the task becomes -1, so execute never returns null from a
                        // load.
                        if (result == null) {
                            result = -1;
                        }

                        return result;
                    }
                }
        );
    }

    @Override
    public Integer execute(ConsumerType consumer) {
        if (TritonShared.logger.isDebugEnabled()) {
            TritonShared.logger.logInfo("[SocketIndicator]execute...");
        }
        return socketCache.get();
    }

    // Subclasses choose the target host before each connection attempt.
    protected SocketRequest prepareRequest(SocketRequest request) {
        throw null;
    }

    @Override
    public void reset() {
        // Empties the cache so the next execute connects again.
        socketCache.clear();
    }
}
