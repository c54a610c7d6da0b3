/*
 * Serializable SocketBase message holding the previous and current rank as ints, both zero until
 * set.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.io.Serializable;

public class PhoneMatchRank extends SocketBase implements Serializable{
	
	/**上一次的排名*/
	public int preRank;
	
	/**当前的排名*/
	public int curRank;
	
}
