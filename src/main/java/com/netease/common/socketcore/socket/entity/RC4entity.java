package com.netease.common.socketcore.socket.entity;

/**
 * The handshake body: the key type and the Base64 key, sent by the client and answered by the
 * server.
 */
public class RC4entity extends SocketBase {
    private int type;
    private String key;

    public RC4entity() {
    }

    public RC4entity(int type, String key) {
        this.type = type;
        this.key = key;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
