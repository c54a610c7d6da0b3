/*
 * Request payload naming two users by string id, added on top of SocketBase.
 */
package com.netease.huatian.intimacy.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.io.Serializable;

public class CheckIntimacyParam extends SocketBase implements Serializable {
    public String userId;
    public String relationUserId;

    /**
     * The ids are quoted, so a null shows as 'null'.
     */
    @Override
    public String toString() {
        return "CheckIntimacyParam{" +
                "userId='" + userId + '\'' +
                ", relationUserId='" + relationUserId + '\'' +
                '}';
    }
}
