/*
 * SocketBase query carrying only a uuid; the no-arg constructor leaves it null, and the one-arg
 * constructor sets it.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * 查询是否给自己加华币，或者取消加币
 */
public class PhoneCheckIsGetCoinParam extends SocketBase{
	
	public String uuid;
	
	public PhoneCheckIsGetCoinParam() {
	}

	public PhoneCheckIsGetCoinParam(String uuid) {
		this.uuid = uuid;
	}
}
