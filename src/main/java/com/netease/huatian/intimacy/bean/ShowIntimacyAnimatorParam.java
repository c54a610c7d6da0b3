/*
 * Payload naming two users by string id plus a level; not declared Serializable.
 */
package com.netease.huatian.intimacy.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

public class ShowIntimacyAnimatorParam extends SocketBase {
    public String userId;
    public String relationUserId;
    public int level;
}
