/*
 * Socket payload with the current user's own rank, avatar and score, all held as text.
 */
package com.netease.huatian.charm.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * @description 用户本人排行信息
 */

public class CharmDailyMyRankBean extends SocketBase {

    public String rank;
    public String avatar;
    public String score;
}
