package com.netease.triton.modules.detection.indicator.socket;

/**
 * Socket target; the port is fixed once the object is built.
 */
public class SocketRequest {
    private String host;
    private int port;

    public SocketRequest() {
        // Defaults to port 80 with no host set.
        this(null, 80);
    }

    public SocketRequest(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
