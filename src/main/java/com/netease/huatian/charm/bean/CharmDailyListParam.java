/*
 * Socket request parameter that picks which sex's daily list to query, using the MALE (1) or
 * FEMALE (2) constants.
 */
package com.netease.huatian.charm.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * @description 每日魅力列表查询的参数
 */

public class CharmDailyListParam extends SocketBase {

    /**
     * 男性 传1
     */
    public static final int MALE = 1;
    /**
     * 女性传2
     */
    public static final int FEMALE = 2;
    public int sex;
}
