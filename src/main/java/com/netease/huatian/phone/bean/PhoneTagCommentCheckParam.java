/*
 * Socket request that carries only the call uuid for the tag check.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * 通话中发起对用户的特点印象查询
 */
public class PhoneTagCommentCheckParam extends SocketBase{

    public String uuid;
}
