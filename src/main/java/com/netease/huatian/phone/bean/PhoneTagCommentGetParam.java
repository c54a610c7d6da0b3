/*
 * Socket request asking for the tags of the user named by userId.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

public class PhoneTagCommentGetParam extends SocketBase{

    public String userId;
}
