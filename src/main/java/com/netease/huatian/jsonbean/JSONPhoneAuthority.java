/*
 * Socket message with a text msg and an audio flag held in an int.
 */
package com.netease.huatian.jsonbean;

import com.netease.common.socketcore.socket.entity.SocketBase;

public class JSONPhoneAuthority extends SocketBase {
    public String msg;
    public int
            audio;//0 无音频         1：有音频
}
