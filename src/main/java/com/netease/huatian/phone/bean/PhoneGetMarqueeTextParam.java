/*
 * SocketBase request carrying matchUid and uuid as public strings, both null until set.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * 获取更多通话中信息
 */
public class PhoneGetMarqueeTextParam extends SocketBase{
	public String matchUid;
	public String uuid;
}
