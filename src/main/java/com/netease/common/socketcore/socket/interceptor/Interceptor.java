package com.netease.common.socketcore.socket.interceptor;

public interface Interceptor {

    /**
     * Handles the object and, to pass it on, calls chain.proceed with it.
     */
    void intercept(Object object, Chain chain);

    /**
     * Hands the object to the next interceptor.
     */
    public interface Chain {
        void proceed(Object object);
    }
}
