package com.netease.huatian.net;

/**
 * A failed request of a {@link com.netease.huatian.net.core.NetApi}: the server's error code and
 * message when the server answered with an error, or the cause when the request itself failed.
 */
public class NetException extends Exception {

    /**
     * Code of a request that got no answer from the server (no connection, timeout, bad body).
     */
    public static final int CODE_NETWORK = -1;

    private final Integer code;
    private final String apiErrorMessage;

    public NetException(Integer code, String apiErrorMessage, Throwable cause) {
        super(apiErrorMessage, cause);
        this.code = code;
        this.apiErrorMessage = apiErrorMessage;
    }

    /**
     * The server's code, or CODE_NETWORK when there is none.
     */
    public int getCode() {
        return code != null ? code : CODE_NETWORK;
    }

    /**
     * The server's message for the user, or null when the server sent none.
     */
    public String getApiErrorMessage() {
        return apiErrorMessage;
    }
}
