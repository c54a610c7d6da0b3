// Stand-in for the NetEase NOS upload SDK (com.netease.cloud.nos), under the short names the code
// calls: a small working client that uploads to the address in the system property
// "huatian.nos.server" (default http://127.0.0.1:8088/nos; see WanAccelerator for the requests).
package com.netease.cloud.nos.android.core;

public class CallRet {
    private final Object callbackContext;
    private final int httpCode;
    private final String response;
    private final Exception exception;

    public CallRet(Object callbackContext, int httpCode, String response, Exception exception) {
        this.callbackContext = callbackContext;
        this.httpCode = httpCode;
        this.response = response;
        this.exception = exception;
    }

    /** The object given as the callback context. */
    public Object a() { return callbackContext; }

    /** The HTTP code of the last request (0 when none was answered). */
    public int b() { return httpCode; }

    /** Whether the upload completed. */
    public boolean c() { return exception == null && httpCode == 200; }

    /** The last response body. */
    public String d() { return response; }

    /** What went wrong, or null. */
    public Exception e() { return exception; }

    @Override
    public String toString() {
        return "CallRet{code=" + httpCode + ", response=" + response + ", exception=" + exception + "}";
    }
}
