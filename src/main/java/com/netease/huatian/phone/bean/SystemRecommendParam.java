/*
 * Socket request holding a single long value, specified; there is no no-argument constructor, so
 * every instance is built with a value.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

public class SystemRecommendParam extends SocketBase{

    private long specified;

    public SystemRecommendParam(long specified) {
        this.specified = specified;
    }

    public long getSpecified() {
        return specified;
    }

    public void setSpecified(long specified) {
        this.specified = specified;
    }
}
