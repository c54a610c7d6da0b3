/*
 * A socket request frame that carries the activityId whose charm detail is asked for; the
 * no-argument constructor leaves it 0.
 */
package com.netease.huatian.charm.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * The charm detail request: whose charm to show.
 */
public class SocketCharmDetail extends SocketBase {
    private long activityId;

    public SocketCharmDetail() {
    }

    public SocketCharmDetail(long activityId) {
        this.activityId = activityId;
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }
}
