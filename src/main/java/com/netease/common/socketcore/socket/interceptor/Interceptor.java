package com.netease.common.socketcore.socket.interceptor;

public interface Interceptor {

    /**
     * Chain declares no members, so implementers need no methods.
     */
    public interface Chain {
    }
}
