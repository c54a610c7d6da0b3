package com.netease.httpdns;

import android.content.Context;

import com.netease.httpdns.cache.DomainCacheManager;
import com.netease.httpdns.configuration.DnsOptions;
import com.netease.httpdns.ipc.ResultNotifyService;
import com.netease.httpdns.module.DomainInfo;
import com.netease.httpdns.request.HttpDnsRequestManager;
import com.netease.httpdns.util.LocalDNSUtil;
import com.netease.httpdns.util.NetworkUtil;

import java.util.Collections;
import java.util.List;

/**
 * Resolves host names over HTTP: answers from the cache while valid, else asks the HTTP DNS
 * servers, else falls back to the system resolver.
 */
public class HttpDnsService {
    private static final HttpDnsService INSTANCE = new HttpDnsService();

    private Context context;
    private DnsOptions options = new DnsOptions();
    private volatile boolean sdkStart;

    public static HttpDnsService getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, DnsOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (options != null) {
            this.options = options;
        }
        NetworkUtil.syncNetworkType(this.context);
        ResultNotifyService.getInstance().start();
        sdkStart = true;
    }

    public Context getContext() {
        return context;
    }

    public DnsOptions getOptions() {
        return options;
    }

    public boolean isSDKStart() {
        return sdkStart;
    }

    /**
     * The host's addresses, best first; an empty list when it can't be resolved. Asks the network,
     * so not for the main thread.
     */
    public List<String> getIpsByDomain(String host) {
        DomainInfo info = DomainCacheManager.getDomainCache(host);
        if (info == null || info.isExpired()) {
            if (sdkStart && (HttpDnsRequestManager.getInstance().isServerRequestSuccess()
                    || HttpDnsRequestManager.getInstance().requestServer())) {
                HttpDnsRequestManager.getInstance().requestDomains(Collections.singletonList(host));
            }
            info = DomainCacheManager.getDomainCache(host);
        }
        if (info != null && !info.isExpired() && !info.getBestIps().isEmpty()) {
            return info.getBestIps();
        }
        List<String> local = LocalDNSUtil.getLocalDomainIp(host);
        return local == null ? Collections.<String>emptyList() : local;
    }
}
