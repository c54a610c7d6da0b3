// Stand-in for the old Sina Weibo SDK (com.weibo.net), under the short names the code calls. Weibo's servers are not reachable from here, so every request answers RequestListener.b with an error.
package com.weibo.net;

public class WeiboException extends Exception {
    private final int statusCode;

    public WeiboException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
