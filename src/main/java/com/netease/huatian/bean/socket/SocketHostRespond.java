package com.netease.huatian.bean.socket;

/**
 * The socket server address picked for a connect: host name and port.
 */
public class SocketHostRespond {

    public String domain;
    public int port;

    public SocketHostRespond(String domain, int port) {
        this.domain = domain;
        this.port = port;
    }
}
