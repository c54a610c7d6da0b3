/*
 * A socket message that adds a text msg and an int bcode to SocketBase.
 */
package com.netease.huatian.jsonbean;

import com.netease.common.socketcore.socket.entity.SocketBase;

public class JSONUseItemBean extends SocketBase {

    public String msg;
    public int bcode;

}
