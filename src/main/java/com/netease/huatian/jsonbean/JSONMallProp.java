/*
 * Mall prop item with price, duration and ordering fields; getAvatarBox turns it into a
 * JSONUser.AvatarBox.
 */
package com.netease.huatian.jsonbean;

import com.netease.common.socketcore.socket.entity.SocketBase;

public class JSONMallProp extends SocketBase {
    public long itemId;

    public int type;

    public long originalPrice;

    public long payServiceId;

    public String name;

    public String coverImage;

    public String staticCoverImage;

    public String description;

    public int durationDay;

    public int sort;

    public long amount;

    public long createTime;

    /**
     * Uses itemId as the effect id and fills only patternTwo of each URL, with the static cover as
     * the image and the cover as the effect, leaving patternOne and patternThree unset.
     */
    public JSONUser.AvatarBox getAvatarBox() {
        JSONUser.AvatarBox avatarBox = new JSONUser.AvatarBox();
        avatarBox.effectId = itemId;
        avatarBox.equipType = String.valueOf(type);
        avatarBox.name = name;
        avatarBox.coverImage = coverImage;
        JSONPropAvatar.AvatarUrl url = new JSONPropAvatar.AvatarUrl();
        url.patternTwo = staticCoverImage;
        avatarBox.image = url;
        avatarBox.effectUrl = new JSONPropAvatar.AvatarUrl();
        avatarBox.effectUrl.patternTwo = coverImage;
        return avatarBox;
    }
}
