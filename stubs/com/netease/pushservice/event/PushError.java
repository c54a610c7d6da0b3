// Stand-in for the NetEase push service client (com.netease.pushservice.event): the push service app and its server are
// not here, so register/bind/unbind answer their handlers with "service unavailable" (503) and
// no message arrives unless a broadcast delivers one.
package com.netease.pushservice.event;

public class PushError {
    private final int code;
    private final String description;

    public PushError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() { return code; }
    public String getDescription() { return description; }
}
