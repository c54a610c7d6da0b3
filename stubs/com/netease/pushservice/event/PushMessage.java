// Stand-in for the NetEase push service client (com.netease.pushservice.event): the push service app and its server are
// not here, so register/bind/unbind answer their handlers with "service unavailable" (503) and
// no message arrives unless a broadcast delivers one.
package com.netease.pushservice.event;

public class PushMessage {
    private final PushEventType eventType;
    private final String message;
    private final PushError error;

    public PushMessage(PushEventType eventType, String message, PushError error) {
        this.eventType = eventType;
        this.message = message;
        this.error = error;
    }

    public boolean isSuccess() { return error == null; }
    public PushError getError() { return error; }
    public String getMessage() { return message; }
    public PushEventType getEventType() { return eventType; }
}
