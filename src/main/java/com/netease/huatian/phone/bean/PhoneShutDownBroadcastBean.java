/*
 * Serializable holder of public fields: booleans default to false, type to 0 and strings to null,
 * and toString prints all eight.
 */
package com.netease.huatian.phone.bean;

import java.io.Serializable;

/**
 * 不能再通话了
 * 广播，通知即将掉线，
 *  continueNext：是否可以点击重新进入通话
 *  
 *  
 *  当主动挂断时，initiative字段为true
 */
public class PhoneShutDownBroadcastBean implements Serializable{
	
	public String msg;
	
	public boolean continueNext;
	
	public boolean initiative;//是否自己主动挂断
	
	public String uuid;
	
	/**
	 * The explicit false matches the default a boolean field would get anyway.
	 */
	public boolean isReport = false;

	/**当为true时，重新走socket流程*/
	public boolean canReconnect;

	/**当canReconnect为true时，重新走socket时所使用token*/
	public String token;

	/** 当canReconnect为true时，重新走socket时所使用type */
	public int type;


	@Override
	public String toString() {
		// msg, uuid and token are quoted, so unset ones print as 'null'.
		return "PhoneShutDownBroadcastBean{" +
				"msg='" + msg + '\'' +
				", continueNext=" + continueNext +
				", initiative=" + initiative +
				", uuid='" + uuid + '\'' +
				", isReport=" + isReport +
				", canReconnect=" + canReconnect +
				", token='" + token + '\'' +
				", type=" + type +
				'}';
	}
}
