/*
 * Socket payload holding one broadcast entry's rank, area, avatar and comment.
 */
package com.netease.huatian.charm.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

public class CharmDailyElectedBroadcastBean extends SocketBase {

    public int rank;
    public String area;
    public String avatar;
    public String comment;
}
