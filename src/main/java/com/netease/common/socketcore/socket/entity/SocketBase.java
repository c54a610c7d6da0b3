/*
 * Serializable entity holding a single keyx string; toString renders the whole object as JSON
 * through GsonUtil.
 */
package com.netease.common.socketcore.socket.entity;

import com.netease.huatian.common.utils.GsonUtil;

import java.io.Serializable;

public class SocketBase implements Serializable {

    private String keyx;

    public String getKeyx() {
        return keyx;
    }

    public void setKeyx(String keyx) {
        this.keyx = keyx;
    }

    @Override
    public String toString() {
        return GsonUtil.toJson(this);
    }
}
