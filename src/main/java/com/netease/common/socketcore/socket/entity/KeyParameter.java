package com.netease.common.socketcore.socket.entity;

/**
 * The RC4 keys of one connection: the local key sent in the handshake and the key the server
 * answers with.
 */
public class KeyParameter {
    private byte[] localKey;
    private byte[] key;

    public byte[] getLocalKey() {
        return localKey;
    }

    public void setLocalKey(byte[] localKey) {
        this.localKey = localKey;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }
}
