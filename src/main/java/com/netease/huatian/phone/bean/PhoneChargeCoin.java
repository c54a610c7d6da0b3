/*
 * Serializable SocketBase message with a single public int expend that defaults to zero.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.io.Serializable;

public class PhoneChargeCoin extends SocketBase implements Serializable{
	
	/**
	 * 广播，扣费
	 */
	public int expend;
	
}
