/*
 * Throttles repeat requests. A host passes only if requestingPool has no entry for it or its
 * recorded time is at least MAX_CACHE_TIME old, and each host that passes is stamped with the
 * current time. release removes hosts so they can pass again before the window ends. handler
 * returns the kept list itself and never calls chain.proceed.
 */
package com.netease.httpdns.request.filter;

import com.netease.httpdns.request.filter.chainhandler.IChainHandler;
import com.netease.httpdns.util.CollectionUtil;
import com.netease.httpdns.util.ErrorLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 防止同一域名短时间内重复请求做缓冲
 */
public class RequestPoolFilter implements IDomainFilterHandler {

    /**
     * 12000, compared against differences of System.currentTimeMillis, so the window is 12
     * seconds.
     */
    private static final long MAX_CACHE_TIME = 1000 * 12;
    /**
     * Maps host to the time it last passed; every read and write happens under this map's own
     * monitor.
     */
    private final Map<String, Long> requestingPool = new HashMap<String, Long>();

    @Override
    public void release(List<String> in) throws Exception {
        if (CollectionUtil.isEmpty(in)) {
            return;
        }

        synchronized (requestingPool) {
            for (String host : in) {
                requestingPool.remove(host);
            }
        }
    }

    @Override
    public List<String> handler(IChainHandler.Chain<List<String>, List<String>> chain) throws Exception {
        List<String> backDomains = chain.handlerObj();
        List<String> realRequestDomains = new ArrayList<>();

        synchronized (requestingPool) {
            for (String domain : backDomains) {
                // For example, a host stamped at 1000 and seen again at 12999 gives 11999, which
                // is below 12000, so it is dropped; at 13000 it passes and is stamped again. A
                // host repeated within one call is dropped the second time, because its fresh
                // stamp gives a difference near 0.
                long currentTime = System.currentTimeMillis();

                if (requestingPool.containsKey(domain)) {
                    long requestTime = requestingPool.get(domain);
                    long delTime = currentTime - requestTime;
                    if (delTime >= MAX_CACHE_TIME) {    // 超过缓存时间才允许再次请求
                        requestingPool.put(domain, currentTime);
                        realRequestDomains.add(domain);
                    }
                } else {
                    requestingPool.put(domain, currentTime);
                    realRequestDomains.add(domain);
                }
            }
        }

        if(ErrorLog.LOG.isDebugEnabled()){
            ErrorLog.LOG.logInfo("[RequestPoolFilter]after filter : " + realRequestDomains);
        }

        // The filtered list is returned directly instead of going through chain.proceed.
        return realRequestDomains;
    }
}
