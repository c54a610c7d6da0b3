/*
 * Socket request params that give an item type and the user effect id to use.
 */
package com.netease.huatian.jsonbean;

import com.netease.common.socketcore.socket.entity.SocketBase;

public class UseItemParams extends SocketBase {

    public int type;

    /** 用户效果Id **/
    public long userEffectId;
}
