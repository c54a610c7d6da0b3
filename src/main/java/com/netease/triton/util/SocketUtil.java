/*
 * Measures how long a TCP connect to host and port takes, turning every failure, including a null
 * host or a timeout, into -1.
 */
package com.netease.triton.util;

import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketUtil {

    /**
     * Milliseconds a TCP connect to host:port took, or -1 when it failed.
     */
    public static int connect(String host, int port, int timeoutMillis) {
        if (host == null) {
            return -1;
        }
        // The timing includes the name lookup, since InetSocketAddress resolves the host when
        // constructed.
        long start = System.currentTimeMillis();
        // try-with-resources closes the socket whether the connect succeeded or threw.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeoutMillis);
            return (int) (System.currentTimeMillis() - start);
        } catch (Exception e) {
            TritonShared.logger.logWarning("[SocketUtil]connect " + host + ":" + port + " failed: " + e);
            return -1;
        }
    }
}
