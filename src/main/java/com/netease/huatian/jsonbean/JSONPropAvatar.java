/*
 * Holds one item a user owns in the item center and converts it to the JSONUser.AvatarBox form.
 * getAvatarBox copies the display fields and makes new copies of both AvatarUrl sets, so the
 * result shares no URL object with this item. AvatarUrl compares and hashes by its three pattern
 * strings. The type field holds NORMAL or BUY_MORE.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

/**
 * 道具中心
 *
 */
public class JSONPropAvatar implements Serializable{
    /**
     * These are the two values type takes; compare against these constants rather than against raw
     * 0 and 1.
     */
    public static final int NORMAL = 0;
    public static final int BUY_MORE = 1;

    public int type;    // 0 表示该道具可使用, 1 表示此道具为买多提示, 增加买多UI处理
    public long userEffectId;   //用户道具id
    public long userId;     //用户id
    public long effectId;   //商品id
    public int equipType;   //装备类型
    public String name;     //商品名称
    public AvatarUrl image;     //商品图标
    public AvatarUrl effectUrl;     //商品效果图片
    public String description;
    public long expireTime; // 过期时间戳(0为永久)
    public int remainDays;         //剩余天数
    public int status;          //状态
    public boolean equipped;        //是否装备
    public String version;
    public String coverImage;

    /**
     * Builds a new AvatarBox from this item. Only effectId, equipType, name, version, coverImage
     * and the two URL sets are carried over; ids, expiry, status and equipped state are not.
     * equipType becomes text, so 3 turns into "3". image and effectUrl must be non-null, because
     * their fields are read directly.
     */
    public JSONUser.AvatarBox getAvatarBox() {
        JSONUser.AvatarBox uiAvatarBox = new JSONUser.AvatarBox();
        uiAvatarBox.effectId = this.effectId;
        uiAvatarBox.equipType = String.valueOf(this.equipType);
        uiAvatarBox.name = this.name;
        uiAvatarBox.version = this.version;
        uiAvatarBox.coverImage = this.coverImage;

        // Fresh AvatarUrl copies keep later edits to the box from reaching this item's URL
        // objects, and the other way round.
        AvatarUrl uiNormalAvatar = new AvatarUrl();
        uiNormalAvatar.patternOne = this.image.patternOne;
        uiNormalAvatar.patternTwo = this.image.patternTwo;
        uiNormalAvatar.patternThree = this.image.patternThree;
        uiAvatarBox.image = uiNormalAvatar;

        AvatarUrl uiEffectUrl = new AvatarUrl();
        uiEffectUrl.patternOne = this.effectUrl.patternOne;
        uiEffectUrl.patternTwo = this.effectUrl.patternTwo;
        uiEffectUrl.patternThree = this.effectUrl.patternThree;
        uiAvatarBox.effectUrl = uiEffectUrl;

        return uiAvatarBox;
    }

    /**
     * Holds three image URL variants of one item. Equality and hashing use all three strings and
     * treat null as a value.
     */
    public static class AvatarUrl implements Serializable{
        public String patternOne;     //胸部
        public String patternTwo;
        public String patternThree;     //头部以下

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AvatarUrl avatarUrl = (AvatarUrl) o;

            // Each check counts two nulls as equal and a null against a non-null as different.
            if (patternOne != null ? !patternOne.equals(avatarUrl.patternOne) : avatarUrl.patternOne != null)
                return false;
            if (patternTwo != null ? !patternTwo.equals(avatarUrl.patternTwo) : avatarUrl.patternTwo != null)
                return false;
            return patternThree != null ? patternThree.equals(avatarUrl.patternThree) : avatarUrl.patternThree == null;

        }

        @Override
        public int hashCode() {
            // This is a 31-multiplier hash over the same three fields equals compares, with null
            // counted as 0, so equal objects hash alike; all three null gives 0.
            int result = patternOne != null ? patternOne.hashCode() : 0;
            result = 31 * result + (patternTwo != null ? patternTwo.hashCode() : 0);
            result = 31 * result + (patternThree != null ? patternThree.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "AvatarUrl{" +
                    "patternOne='" + patternOne + '\'' +
                    ", patternTwo='" + patternTwo + '\'' +
                    ", patternThree='" + patternThree + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "JSONPropAvatar{" +
                "type=" + type +
                ", userEffectId=" + userEffectId +
                ", userId=" + userId +
                ", effectId=" + effectId +
                ", equipType=" + equipType +
                ", name='" + name + '\'' +
                ", image=" + image +
                ", effectUrl=" + effectUrl +
                ", description='" + description + '\'' +
                ", expireTime=" + expireTime +
                ", remainDays=" + remainDays +
                ", status=" + status +
                ", equipped=" + equipped +
                ", version='" + version + '\'' +
                ", coverImage='" + coverImage + '\'' +
                '}';
    }
}
