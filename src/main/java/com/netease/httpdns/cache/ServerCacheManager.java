/*
 * Holds the one server list this process uses, in a volatile field shared across threads.
 */
package com.netease.httpdns.cache;

import com.netease.httpdns.module.IpStackType;
import com.netease.httpdns.provider.dal.model.DNSServer;

/**
 * The HTTP DNS servers this process asks.
 */
public class ServerCacheManager {
    private static final ServerCacheManager INSTANCE = new ServerCacheManager();

    private volatile DNSServer server;

    public static ServerCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the server list; false when it holds no server.
     */
    public boolean saveDnsServer(DNSServer server) {
        // A rejected list leaves the previously saved one in place.
        if (server == null || server.getServers().isEmpty()) {
            return false;
        }
        this.server = server;
        return true;
    }

    public DNSServer getDnsServer() {
        return server;
    }

    public IpStackType getCurrentIpStackType() {
        DNSServer s = server;
        // Reports IPv4 until a server list has been saved.
        return s == null ? IpStackType.NETWORK_IPV4 : s.getIpStackType();
    }
}
