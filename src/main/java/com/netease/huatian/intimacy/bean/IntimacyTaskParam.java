/*
 * Request payload naming two users by string id, added on top of SocketBase.
 */
package com.netease.huatian.intimacy.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.io.Serializable;

public class IntimacyTaskParam extends SocketBase implements Serializable {
    public String userId;
    public String relationUserId;

    /**
     * Same format as the check payload, so logs differ only by class name.
     */
    @Override
    public String toString() {
        return "IntimacyTaskParam{" +
                "userId='" + userId + '\'' +
                ", relationUserId='" + relationUserId + '\'' +
                '}';
    }
}
