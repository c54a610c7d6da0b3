package com.netease.triton.modules.detection.indicator.connectivity;

import com.netease.android.extension.cache.memory.SampleMemoryCacheItem;
import com.netease.android.extension.func.NFunc0R;
import com.netease.triton.framework.consumable.Consumer;
import com.netease.triton.framework.indicator.AbstractIndicator;
import com.netease.triton.util.ConnectivityUtil;
import com.netease.triton.util.TritonShared;
import com.netease.triton.util.TritonUtil;

/**
 * Indicator answering whether the device has a network connection, through a cache that reset
 * empties.
 */
public class ConnectivityIndicator<ConsumerType extends Consumer> extends AbstractIndicator<ConsumerType, Boolean> {
    private SampleMemoryCacheItem<Boolean> connectivityCache = new SampleMemoryCacheItem<>(
            new NFunc0R<Boolean>() {
                @Override
                public Boolean call() {
                    // Runs only when the cache has to load a value, so the debug line below marks
                    // real checks, not cache hits.
                    boolean connected = ConnectivityUtil.isConnected(TritonUtil.getContext());
                    if (TritonShared.logger.isDebugEnabled()) {
                        TritonShared.logger.logInfo("[ConnectivityIndicator]networkConnected: " + connected);
                    }
                    return connected;
                }
            }
    );

    @Override
    public Boolean execute(ConsumerType consumer) {
        if (TritonShared.logger.isDebugEnabled()) {
            TritonShared.logger.logInfo("[ConnectivityIndicator]execute...");
        }
        return connectivityCache.get();
    }

    @Override
    public void reset() {
        // Empties the cache so the next execute asks the system again.
        connectivityCache.clear();
    }
}
