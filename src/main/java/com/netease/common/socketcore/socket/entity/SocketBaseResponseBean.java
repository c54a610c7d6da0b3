/*
 * Generic holder for a server answer: a code, a reason and typed data, all filled through setters,
 * plus a toString for logging. Serializing it works only if the data object is serializable too.
 */
package com.netease.common.socketcore.socket.entity;

import java.io.Serializable;

/**
 * A server answer: code (0 is success), reason, and the data of the request.
 */
public class SocketBaseResponseBean<T> implements Serializable {
    private int code;
    private String reason;
    private T data;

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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints the data through its own toString, and "null" when data is unset.
        return "SocketBaseResponseBean{code=" + code + ", reason='" + reason + "', data=" + data + "}";
    }
}
