/*
 * Socket request that submits tags, with the call uuid, the tagged user's uid and the adding
 * user's uid.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.util.List;

public class PhoneTagCommentSubmitParam extends SocketBase{

    public List<String> tags;

    public String uuid;

    public String taggedUid;

    public String adderUid;
}
