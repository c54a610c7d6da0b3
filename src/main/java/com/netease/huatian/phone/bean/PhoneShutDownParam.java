/*
 * SocketBase message carrying one uuid, given to the one-arg constructor or left null by the
 * no-arg one.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * 用户主动挂断
 */
public class PhoneShutDownParam extends SocketBase {
	
	public String uuid;

	public PhoneShutDownParam() {
	}

	public PhoneShutDownParam(String uuid) {
		this.uuid = uuid;
	}
}
