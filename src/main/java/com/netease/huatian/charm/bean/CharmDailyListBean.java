/*
 * Socket payload holding a daily ranking as a list of users. Each nested User carries profile
 * fields, a score kept as text, a credit level, an SVIP flag and an avatar box.
 */
package com.netease.huatian.charm.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;
import com.netease.huatian.jsonbean.JSONUser;

import java.io.Serializable;
import java.util.List;

/**
 * @description 每日魅力列表
 */

public class CharmDailyListBean extends SocketBase {

    public List<User> rankList;

    public static class User extends SocketBase implements Serializable{

        public static final int IS_SVIP = 1;
        public static final int NOT_SVIP = 0;
        public static final int HIGH_CREDIT = 3;
        public static final int MID_CREDIT = 2;
        public long userId;
        public String avatar;
        public int age;
        public String area;
        public String nickName;
        public String score;
        /**
         * HIGH_CREDIT (3) and MID_CREDIT (2) are the named values declared for this level.
         */
        public int creditLevel;
        /**
         * Holds IS_SVIP (1) or NOT_SVIP (0) as declared above.
         */
        public int isSvip;
        public JSONUser.AvatarBox avatarBox;
    }
}
