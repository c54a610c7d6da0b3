/*
 * Serializable SocketBase message holding one boolean, isMatching, which is false until set.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.io.Serializable;

public class PhoneReconnectResult extends SocketBase implements Serializable {

	/** true是正在通话中 */
	public boolean isMatching;
}
