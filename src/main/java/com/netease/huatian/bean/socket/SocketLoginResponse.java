package com.netease.huatian.bean.socket;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * The answer to the socket login: code (0 is success), reason, and the eid the heartbeats carry.
 */
public class SocketLoginResponse extends SocketBase {
    private int code;
    private String reason;
    private int eid;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getEid() {
        return eid;
    }

    public void setEid(int eid) {
        this.eid = eid;
    }
}
