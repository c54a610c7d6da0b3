/*
 * Socket reply holding the list of tag strings for a user.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.util.List;

public class PhoneTagCommentGetResult extends SocketBase{

    public List<String> tags;
}
