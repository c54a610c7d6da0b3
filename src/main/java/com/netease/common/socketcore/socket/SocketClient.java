/*
 * Holds the settings for one socket connection (host, port, retry count, timeout, key, end
 * marker), built through a Builder. The constructor copies the builder's values and, if host is
 * empty or port is not positive, logs an error without throwing.
 */
package com.netease.common.socketcore.socket;

import android.text.TextUtils;

import com.netease.common.socketcore.socket.interceptor.Interceptor;
import com.netease.huatian.common.log.L;

public class SocketClient {

    private byte[] key;
    private long   timeout;
    private String host;
    private int    port;
    private int    retryCount;
    private byte[] endMarker;

    /**
     * Defaults are a 10000 ms timeout, 10 retries and the bytes of "end" as end marker; only host,
     * port and retry count have setters.
     */
    public static final class Builder {

        private byte[] key;
        private long   timeout;
        private String host;
        private Interceptor.Chain chain;
        private int    port;
        private byte[] endMarker = "end".getBytes();
        private int    retryCount;

        public Builder() {
            timeout = 10 * 1000;
            retryCount = 10;
        }

        public SocketClient build() {
            return new SocketClient(this);
        }

        public Builder host(String host) {
            L.debug("SocketClient","host: " + host);
            this.host = host;
            return this;
        }

        public Builder port(int port) {
            L.debug("SocketClient","port: " + port);
            this.port = port;
            return this;
        }

        public Builder retryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }
    }

    SocketClient(Builder builder) {
        this.key = builder.key;
        this.timeout = builder.timeout;
        this.host = builder.host;
        this.port = builder.port;
        this.retryCount = builder.retryCount;
        this.endMarker = builder.endMarker;
        Interceptor.Chain chain = builder.chain;
        // Validation only logs, so build still returns a client with these values.
        if (TextUtils.isEmpty(host) || port <= 0) {
            L.error("SocketClient","host or port is not vlidate");
        }
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] getEndMarker() {
        return endMarker == null ? null : endMarker;
    }

    /**
     * The engine uses this, in milliseconds, as both the initial delay and the period of the
     * heartbeat.
     */
    public long getTimeout() {
        return timeout;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
