/*
 * Holds the avatar list of recent winners; each entry is mapped by Gson @SerializedName to
 * explicit userId and avatar keys.
 */
package com.netease.huatian.jsonbean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 幸运抽奖的最新中奖者
 */
public class JSONLuckyAvatar extends JSONBase{

    @SerializedName("avatarList")
    public List<AvatarListBean> avatarList;

    public static class AvatarListBean {

        @SerializedName("userId")
        public String userId;
        @SerializedName("avatar")
        public String avatar;
    }
}
