/*
 * Carries a sender id, a receiver id, an avatar string and an avatar box as a SocketBase payload,
 * and prints all four fields in toString.
 */
package com.netease.huatian.base.view.headview.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;
import com.netease.huatian.jsonbean.JSONUser;

public class HeadCrownBean extends SocketBase {
    public long sender;
    public long receiver;
    public String avatar;
    public JSONUser.AvatarBox avatarBox;

    @Override
    public String toString() {
        return "HeadCrownBean{" +
                "sender=" + sender +
                ", receiver=" + receiver +
                ", avatar='" + avatar + '\'' +
                ", avatarBox=" + avatarBox +
                '}';
    }
}
