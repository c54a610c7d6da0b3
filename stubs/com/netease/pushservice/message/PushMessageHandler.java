// Stand-in for the NetEase push service client (com.netease.pushservice.message): the push service app and its server are
// not here, so register/bind/unbind answer their handlers with "service unavailable" (503) and
// no message arrives unless a broadcast delivers one.
package com.netease.pushservice.message;

public interface PushMessageHandler {
    void handleMessage(PushMessage message);
}
