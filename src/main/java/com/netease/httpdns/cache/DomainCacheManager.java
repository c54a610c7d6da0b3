package com.netease.httpdns.cache;

import com.netease.httpdns.module.DomainInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The answers of this process by host, shared with the other processes through the domain
 * result service.
 */
public class DomainCacheManager {
    private static final Map<String, DomainInfo> cache = new ConcurrentHashMap<>();

    public static DomainInfo getDomainCache(String host) {
        return host == null ? null : cache.get(host);
    }

    public static void addDomainCache(String host, DomainInfo info) {
        if (host != null && info != null) {
            cache.put(host, info);
        }
    }

    /**
     * Keeps an answer another process got.
     */
    public static void setDomainCache(DomainInfo info) {
        if (info != null) {
            addDomainCache(info.getHost(), info);
        }
    }

    /**
     * Ends the scoring of the host's addresses: the answer is no longer pending.
     */
    public static void finishCurrentDomainScore(String host) {
        DomainInfo info = getDomainCache(host);
        if (info != null) {
            info.setPending(false);
        }
    }

    public static void clear() {
        cache.clear();
    }
}
