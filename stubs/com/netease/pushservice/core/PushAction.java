// Stand-in for the NetEase push service client (com.netease.pushservice.core): the push service app and its server are
// not here, so register/bind/unbind answer their handlers with "service unavailable" (503) and
// no message arrives unless a broadcast delivers one.
package com.netease.pushservice.core;

public enum PushAction {
    broadcast, attachment, specify, cancel_bindack, reconnect, reconnect2, register, bind, unbind
}
