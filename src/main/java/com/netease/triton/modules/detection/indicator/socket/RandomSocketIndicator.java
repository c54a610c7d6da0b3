package com.netease.triton.modules.detection.indicator.socket;

import com.netease.triton.framework.consumable.Consumer;
import com.netease.triton.util.CollectionUtil;
import com.netease.triton.util.TritonUtil;

import java.util.List;

/**
 * Socket indicator that picks a random host from the list for each new connection attempt.
 */
public class RandomSocketIndicator<ConsumerType extends Consumer> extends SocketIndicator<ConsumerType> {
    private List<String> hosts;

    public RandomSocketIndicator(List<String> hosts, SocketRequest request, int timeout, int ttl) {
        super(request, timeout, ttl);
        this.hosts = hosts;
    }

    @Override
    protected SocketRequest prepareRequest(SocketRequest request) {
        // With an empty list the request keeps whatever host it already had.
        if (!CollectionUtil.isEmpty(hosts)) {
            // Index is in 0..size-1; with 3 hosts it is 0, 1 or 2.
            int index = TritonUtil.random.nextInt(hosts.size());
            request.setHost(hosts.get(index));
        }

        return request;
    }
}
