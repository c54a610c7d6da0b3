/*
 * SocketBase message holding matchUid and uuid; the no-arg constructor leaves both null, and the
 * other sets them in that order.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * 当重连时，要带上之前匹配的matchUid，
 * 带uuid
 * */
public class PhoneInitParam extends SocketBase{
	
	public String matchUid;
	
	public String uuid;
	
	public PhoneInitParam() {
	}

	public PhoneInitParam(String matchUid, String uuid) {
		this.matchUid = matchUid;
		this.uuid = uuid;
	}
}
