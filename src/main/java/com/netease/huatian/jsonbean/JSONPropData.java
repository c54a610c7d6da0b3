/*
 * Socket payload for the item center, carrying the user's avatar items, page effects, beginner
 * guide entries and the isSvip flag.
 */
package com.netease.huatian.jsonbean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.util.List;

/**
 * 道具中心
 *
 */
public class JSONPropData extends SocketBase{
    public List<JSONPropAvatar> avatarBox;
    public List<JSONPropEffect> pageEffect;
    public List<JSONMallDetail> guide; //新手指引
    public boolean isSvip;
}
