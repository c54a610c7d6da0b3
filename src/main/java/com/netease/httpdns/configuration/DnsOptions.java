package com.netease.httpdns.configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * How the app wants HTTP DNS to work: where the server list comes from, the HTTP timeout, and the
 * hosts never to resolve over HTTP.
 */
public class DnsOptions {
    /**
     * System property naming the HTTP DNS service, e.g. http://localhost:8080; tests point it at
     * a server on this machine.
     */
    public static final String SERVER_PROPERTY = "httpdns.server";
    private static final String DEFAULT_SERVER = "https://httpdns.example";

    private String serverAddress;
    private int httpTimeOut = 12000;
    private final List<String> filterDomains = new ArrayList<>();

    public String getServerAddress() {
        return serverAddress != null ? serverAddress : System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    public DnsOptions setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
        return this;
    }

    public int getHttpTimeOut() {
        return httpTimeOut;
    }

    public DnsOptions setHttpTimeOut(int httpTimeOut) {
        this.httpTimeOut = httpTimeOut;
        return this;
    }

    public DnsOptions addFilterDomain(String host) {
        filterDomains.add(host);
        return this;
    }

    /**
     * Whether the host is one the app resolves itself (the host or a parent domain is listed).
     */
    public boolean isDomainNeedFilter(String host) {
        if (host == null) {
            return true;
        }
        for (String filtered : filterDomains) {
            if (host.equals(filtered) || host.endsWith("." + filtered)) {
                return true;
            }
        }
        return false;
    }
}
