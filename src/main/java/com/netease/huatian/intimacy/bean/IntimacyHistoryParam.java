/*
 * Request payload naming two users by string id; adds only these fields to SocketBase.
 */
package com.netease.huatian.intimacy.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.io.Serializable;

public class IntimacyHistoryParam extends SocketBase implements Serializable {
    public String userId;
    public String relationUserId;
}
