/*
 * SocketBase message with one uuid, set through the one-arg constructor or left null by the no-arg
 * one.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

public class PhoneDisableAnonymityParam extends SocketBase {
	
	public String uuid;
	
	public PhoneDisableAnonymityParam() {
	}

	public PhoneDisableAnonymityParam(String uuid) {
		this.uuid = uuid;
	}
}
