/*
 * First fetches the list of HTTP DNS servers, then resolves batches of hosts against the first
 * server and stores each answer in the domain cache. requestServer blocks its caller on a latch
 * until the fetch ends, the other callback runs, or the HTTP timeout passes. The resulting flag
 * tells HttpDnsService whether domain requests may go out. requestDomains passes hosts through a
 * chain of five filters and asks for them in one GET. It then caches and broadcasts each answer,
 * starts scoring for hosts with several addresses, and reports the outcome to FreezeManager.
 */
package com.netease.httpdns.request;

import com.netease.android.extension.func.NFunc0;
import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.cache.DomainCacheManager;
import com.netease.httpdns.cache.ServerCacheManager;
import com.netease.httpdns.configuration.DnsOptions;
import com.netease.httpdns.http.FreezeManager;
import com.netease.httpdns.ipc.ResultNotifyService;
import com.netease.httpdns.module.DomainInfo;
import com.netease.httpdns.module.IpStackType;
import com.netease.httpdns.provider.dal.model.DNSServer;
import com.netease.httpdns.request.filter.BlackListFilter;
import com.netease.httpdns.request.filter.IDomainFilterHandler;
import com.netease.httpdns.request.filter.IPCRequestFilter;
import com.netease.httpdns.request.filter.IpFilter;
import com.netease.httpdns.request.filter.PreconditionsFilter;
import com.netease.httpdns.request.filter.RequestPoolFilter;
import com.netease.httpdns.request.filter.chainhandler.IChainHandler;
import com.netease.httpdns.score.socketScore.RttScoreManager;
import com.netease.httpdns.util.CollectionUtil;
import com.netease.httpdns.util.ErrorLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talks to the HTTP DNS service: first GET {service}/s for the servers to ask, then
 * GET {server}/d?dn=host1,host2 for the hosts' addresses. The hosts pass through the filters
 * (SDK started, not an IP, not excluded, one process asks, not already being asked) first.
 */
public class HttpDnsRequestManager {
    private static final HttpDnsRequestManager INSTANCE = new HttpDnsRequestManager();

    private final List<IDomainFilterHandler> filters = Arrays.asList(
            new PreconditionsFilter(), new IpFilter(), new BlackListFilter(), new IPCRequestFilter(),
            new RequestPoolFilter());
    /**
     * Set only after a non-empty server list is saved and never cleared here. Once true,
     * HttpDnsService skips requestServer on later lookups.
     */
    private volatile boolean serverRequestSuccess;

    public static HttpDnsRequestManager getInstance() {
        return INSTANCE;
    }

    public boolean isServerRequestSuccess() {
        return serverRequestSuccess;
    }

    public void serverRequestSuccess() {
        serverRequestSuccess = true;
    }

    /**
     * Asks the service for its servers, unless another process is doing so; true when this
     * process has a server list afterwards.
     */
    public boolean requestServer() {
        final DnsOptions options = HttpDnsService.getInstance().getOptions();
        // A single count, released by whichever callback runs. The fetch callback counts down in a
        // finally block, so even a failed fetch frees the waiting caller.
        final CountDownLatch latch = new CountDownLatch(1);
        ResultNotifyService.getInstance().tryServerRequest(options.getHttpTimeOut(), new NFunc0() {
            @Override
            public void call() {
                try {
                    // The body is fetched from the service address plus /s. Only a non-empty list
                    // is saved, and only then is the flag set and the list sent to the other
                    // processes.
                    DNSServer server = parseServer(get(options.getServerAddress() + "/s", options.getHttpTimeOut()));
                    if (ServerCacheManager.getInstance().saveDnsServer(server)) {
                        serverRequestSuccess();
                        ResultNotifyService.getInstance().notifyServerResult(server);
                    }
                } catch (Exception e) {
                    // Network and parse errors count towards the freeze, while an empty server
                    // list does not.
                    FreezeManager.getInstance().onRequestFail();
                    ErrorLog.LOG.logError("[HttpDnsRequestManager]requestServer error: " + e);
                } finally {
                    latch.countDown();
                }
            }
        }, new NFunc0() {
            @Override
            public void call() {
                latch.countDown();
            }
        });
        try {
            // Waits at most the HTTP timeout. After a timeout the method still returns whatever
            // the flag holds at that moment.
            latch.await(options.getHttpTimeOut(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            ErrorLog.LOG.logError("[HttpDnsRequestManager]requestServer interrupted");
            // Restores the interrupt status that await cleared, so callers further up can still
            // see it.
            Thread.currentThread().interrupt();
        }
        return serverRequestSuccess;
    }

    /**
     * Requests the hosts that pass the filters and keeps their answers; the answers got.
     */
    public List<DomainInfo> requestDomains(List<String> hosts) {
        List<DomainInfo> result = new ArrayList<>();
        List<String> toRequest;
        try {
            // An exception from a filter ends the call with an empty result, before any request is
            // made or any filter is released.
            toRequest = runFilters(hosts);
        } catch (Exception e) {
            ErrorLog.LOG.logError("[HttpDnsRequestManager]filter error: " + e);
            return result;
        }
        // If every host was filtered out, no request is sent and no filter is released.
        if (CollectionUtil.isEmpty(toRequest)) {
            return result;
        }
        DnsOptions options = HttpDnsService.getInstance().getOptions();
        DNSServer server = ServerCacheManager.getInstance().getDnsServer();
        try {
            StringBuilder dn = new StringBuilder();
            for (String host : toRequest) {
                // Names are URL-encoded and joined with commas only between them. For example,
                // [a.com, b.com] becomes dn=a.com,b.com.
                dn.append(dn.length() > 0 ? "," : "").append(URLEncoder.encode(host, "UTF-8"));
            }
            // Only the first server in the saved list is asked. A reply without a data array
            // yields no answers but still counts as a success.
            JSONArray data = new JSONObject(get(server.getServers().get(0) + "/d?dn=" + dn, options.getHttpTimeOut()))
                    .optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                DomainInfo info = parseDomain(data.getJSONObject(i));
                // Each answer is cached and notified before its scoring starts. If a later item
                // fails to parse, the items already handled stay cached and stay in the returned
                // list.
                DomainCacheManager.addDomainCache(info.getHost(), info);
                ResultNotifyService.getInstance().notifyDomainResult(info);
                // Scoring runs only when the address count across both families is above one. For
                // example, 2 IPv4 plus 1 IPv6 gives 3 and is scored, while a single address is
                // not.
                if (info.getIps().size() + info.getIpv6s().size() > 1) {
                    info.setPending(true);
                    RttScoreManager.getInstance().sort(info);
                }
                result.add(info);
            }
            FreezeManager.getInstance().onRequestSuccess();
        } catch (Exception e) {
            FreezeManager.getInstance().onRequestFail();
            ErrorLog.LOG.logError("[HttpDnsRequestManager]requestDomains error: " + e);
        } finally {
            // Every filter gets release with the hosts that passed, whether the request succeeded
            // or threw. A failing release is logged and does not stop the remaining ones.
            for (IDomainFilterHandler filter : filters) {
                try {
                    filter.release(toRequest);
                } catch (Exception e) {
                    ErrorLog.LOG.logError("[HttpDnsRequestManager]release error: " + e);
                }
            }
        }
        return result;
    }

    private List<String> runFilters(List<String> hosts) throws Exception {
        // Copies the caller's list so filters can change it without touching the original.
        return new FilterChain(0, new ArrayList<>(hosts)).run();
    }

    /**
     * Each link knows its position in filters. A filter reads the hosts through handlerObj and
     * passes a possibly smaller list on through proceed. A filter that returns without calling
     * proceed ends the chain with its own result.
     */
    private class FilterChain implements IChainHandler.Chain<List<String>, List<String>> {
        private final int index;
        private final List<String> hosts;

        FilterChain(int index, List<String> hosts) {
            this.index = index;
            this.hosts = hosts;
        }

        List<String> run() throws Exception {
            return filters.get(index).handler(this);
        }

        @Override
        public List<String> handlerObj() {
            return hosts;
        }

        @Override
        public List<String> proceed(List<String> next) throws Exception {
            // On the last filter, index 4 of 5, proceed returns the list it was given as the
            // chain's final result.
            return index + 1 < filters.size() ? new FilterChain(index + 1, next).run() : next;
        }
    }

    private static DNSServer parseServer(String body) throws Exception {
        JSONObject json = new JSONObject(body);
        List<String> servers = new ArrayList<>();
        JSONArray array = json.optJSONArray("servers");
        for (int i = 0; array != null && i < array.length(); i++) {
            servers.add(array.getString(i));
        }
        // The string "ipv6" maps to IPv6 only and "dual" maps to both stacks. Any other value, or
        // a missing one, maps to IPv4.
        String stack = json.optString("ipStack", "ipv4");
        IpStackType type = "ipv6".equals(stack) ? IpStackType.NETWORK_IPV6
                : "dual".equals(stack) ? IpStackType.NETWORK_IPV4_AND_IPV6 : IpStackType.NETWORK_IPV4;
        return new DNSServer(servers, type);
    }

    private static DomainInfo parseDomain(JSONObject json) throws Exception {
        // A missing host throws and aborts the rest of the batch. Missing address arrays become
        // empty lists, and a missing ttl defaults to 60 seconds.
        DomainInfo info = new DomainInfo(json.getString("host"));
        info.setIps(strings(json.optJSONArray("ips")));
        info.setIpv6s(strings(json.optJSONArray("ipv6s")));
        info.setTtl(json.optLong("ttl", 60));
        return info;
    }

    private static List<String> strings(JSONArray array) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /**
     * Applies the timeout separately to connecting and to reading, reads the whole body as UTF-8,
     * and always disconnects.
     */
    private static String get(String url, int timeout) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            int code = connection.getResponseCode();
            // Any status other than 200 throws, which callers count as a failed request.
            if (code != 200) {
                throw new IllegalStateException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
