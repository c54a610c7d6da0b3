/*
 * Holds the fields of one heartbeat. The three-argument constructor fills the outgoing fields
 * together and leaves code at 0 until setCode is called. The no-argument constructor leaves all
 * four fields at zero, so they must be filled through the setters.
 */
package com.netease.common.socketcore.socket.entity;

/**
 * The heartbeat: sent with the user, how often the socket reconnected and the time; answered with
 * a code (0 is fine).
 */
public class SocketBeatHeatBean extends SocketBase {
    private long userId;
    private int reconnectCount;
    private long timestamp;
    private int code;

    public SocketBeatHeatBean() {
    }

    public SocketBeatHeatBean(long userId, int reconnectCount, long timestamp) {
        this.userId = userId;
        this.reconnectCount = reconnectCount;
        this.timestamp = timestamp;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getReconnectCount() {
        return reconnectCount;
    }

    public void setReconnectCount(int reconnectCount) {
        this.reconnectCount = reconnectCount;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
