package com.netease.triton.modules.detection.indicator.ping;

import com.netease.triton.framework.consumable.Consumer;
import com.netease.triton.util.CollectionUtil;
import com.netease.triton.util.TritonUtil;

import java.util.List;

/**
 * Ping indicator that picks a random host from the list for each new ping.
 */
public class RandomPingIndicator<ConsumerType extends Consumer> extends PingIndicator<ConsumerType> {
    private List<String> hosts;

    public RandomPingIndicator(List<String> hosts, PingRequest request, int timeout, int ttl) {
        super(request, timeout, ttl);
        this.hosts = hosts;
    }

    @Override
    protected PingRequest prepareRequest(PingRequest request) {
        // With an empty list the request keeps whatever host it already had.
        if (!CollectionUtil.isEmpty(hosts)) {
            // Index is in 0..size-1; with 3 hosts it is 0, 1 or 2.
            int index = TritonUtil.random.nextInt(hosts.size());
            request.setHost(hosts.get(index));
        }

        return request;
    }
}
