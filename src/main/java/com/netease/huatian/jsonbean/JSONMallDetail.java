/*
 * Mall effect detail built on SocketBase, with three converters that copy its fields into other
 * holders: a JSONPropEffect, a JSONPropAvatar or a JSONUser.AvatarBox. This bean's type becomes
 * equipType in each target, while the two prop converters set the target's own type to 1.
 */
package com.netease.huatian.jsonbean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.util.List;

/**
 * 商城中效果详情的数据结构体
 */
public class JSONMallDetail extends SocketBase {
    /**
     * 皇冠、勋章等佩戴的效果类型
     */
    public static final int TYPE_AVATAR_DECOR = 1;
    /**
     * 甜言密语等功能类型特效
     */
    public static final int TYPE_EFFECT = 2;
    // 支付ID
    public long effectId;

    // 对应佩戴效果值
    public int type;

    // 商品名称
    public String name;

    // 商品描述
    public String description;

    // 版本信息
    public String version;

    // 图片信息
    public String coverImage;

    // 各分辨率图片
    public JSONPropAvatar.AvatarUrl effectUrl;

    public List<JSONPropEffect.EffectDetail> detailList;

    public JSONPropAvatar.AvatarUrl image;
    public long modifyTime;
    public long createTime;
    public int showPrice;

    /**
     * Copies the effect fields; detailList is shared by reference, not copied, and image and
     * effectUrl are not carried over.
     */
    public JSONPropEffect getEffect() {
        JSONPropEffect effect = new JSONPropEffect();
        effect.type = 1;
        effect.effectId = effectId;
        effect.equipType = type;
        effect.name = name;
        effect.description = description;
        effect.version = version;
        effect.coverImage = coverImage;
        effect.detailList = detailList;
        return effect;
    }

    /**
     * Same mapping for the avatar variant, carrying image and effectUrl instead of detailList;
     * both URL objects are shared with the result.
     */
    public JSONPropAvatar getPropAvatar() {
        JSONPropAvatar avatar = new JSONPropAvatar();
        avatar.type = 1;
        avatar.effectId = effectId;
        avatar.equipType = type;
        avatar.name = name;
        avatar.description = description;
        avatar.version = version;
        avatar.coverImage = coverImage;
        avatar.image = image;
        avatar.effectUrl = effectUrl;
        return avatar;
    }

    /**
     * Requires image and effectUrl to be non-null, otherwise a NullPointerException is thrown. It
     * copies their three patterns into fresh AvatarUrl objects so the box does not share them, and
     * turns type into a string, e.g. 1 becomes "1".
     */
    public JSONUser.AvatarBox getAvatarBox() {
        JSONUser.AvatarBox avatarBox = new JSONUser.AvatarBox();
        avatarBox.effectId = effectId;
        avatarBox.equipType = String.valueOf(type);
        avatarBox.name = name;
        avatarBox.coverImage = coverImage;
        JSONPropAvatar.AvatarUrl url = new JSONPropAvatar.AvatarUrl();
        url.patternOne = image.patternOne;
        url.patternTwo = image.patternTwo;
        url.patternThree = image.patternThree;
        avatarBox.image = url;
        avatarBox.effectUrl = new JSONPropAvatar.AvatarUrl();
        avatarBox.effectUrl.patternOne = effectUrl.patternOne;
        avatarBox.effectUrl.patternTwo = effectUrl.patternTwo;
        avatarBox.effectUrl.patternThree = effectUrl.patternThree;
        return avatarBox;
    }
}
