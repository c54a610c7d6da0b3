package com.netease.triton.modules.detection.indicator.ping;

/**
 * Ping target and options; only the host can change after construction.
 */
public class PingRequest {
    private String host;
    private int count;
    private int timeout;

    public PingRequest() {
        this(null, 1, 1000);
    }

    public PingRequest(String host, int count, int timeout) {
        this.host = host;
        this.count = count;
        this.timeout = timeout;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * With the defaults and host h this gives "/system/bin/ping -c 1 -w 1000 h".
     */
    public String buildPingCommand() {
        return "/system/bin/ping" + " -c " + count + " -w " + timeout + " " + host;
    }
}
