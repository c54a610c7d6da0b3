/*
 * SocketBase message carrying one uuid, supplied by the one-arg constructor or left null by the
 * no-arg one.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * 当挂断免费聊币电话时，通知服务器给用户加华币
 */
public class PhoneInsertFreeCoinParam extends SocketBase {

	public String uuid;

	public PhoneInsertFreeCoinParam() {
	}

	public PhoneInsertFreeCoinParam(String uuid) {
		this.uuid = uuid;
	}

}
