// Stand-in for the NetEase push service client (com.netease.pushservice.event): the push service app and its server are
// not here, so register/bind/unbind answer their handlers with "service unavailable" (503) and
// no message arrives unless a broadcast delivers one.
package com.netease.pushservice.event;

public enum PushEventType {
    SERVICE_CONNECT, SERVICE_CONNECT_FAILED, SERVICE_DISCONNECT, SERVICE_HEARTBEAT_FAILED, REGISTER, BIND, UNBIND
}
