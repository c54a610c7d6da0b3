package com.netease.huatian.bean.socket;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * The push for a connection or heartbeat without answer, or for a kick-out; its code and reason
 * come in the frame's envelope.
 */
public class SocketTimeOut extends SocketBase {
}
