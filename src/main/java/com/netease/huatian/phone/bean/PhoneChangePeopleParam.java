/*
 * SocketBase message carrying one uuid; the no-arg constructor leaves it null, the other sets it.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

public class PhoneChangePeopleParam extends SocketBase {
	
	public String uuid;
	
	public PhoneChangePeopleParam() {
	}

	public PhoneChangePeopleParam(String uuid) {
		this.uuid = uuid;
	}
}
