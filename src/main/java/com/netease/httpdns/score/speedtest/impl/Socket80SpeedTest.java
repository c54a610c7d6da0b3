package com.netease.httpdns.score.speedtest.impl;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Times a TCP connect to port 80 of an address.
 */
public class Socket80SpeedTest {
    private static final int PORT = 80;
    private static final int TIMEOUT = 3000;

    /**
     * Milliseconds the connect took, or -1 when it failed.
     */
    public int speedTest(String ip) {
        long start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, PORT), TIMEOUT);
            return (int) (System.currentTimeMillis() - start);
        } catch (Exception e) {
            return -1;
        }
    }
}
