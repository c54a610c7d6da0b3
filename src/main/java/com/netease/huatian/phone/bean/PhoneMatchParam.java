/*
 * Serializable SocketBase match request whose public fields the caller fills before sending;
 * toString lists all six.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.io.Serializable;

/**
 * 匹配
 */
public class PhoneMatchParam extends SocketBase implements Serializable{
	
	/**是否匿名*/
	public boolean anonymity;
	
	/**是否调试*/
	public boolean debug;
	
	/**邀请时唯一标识*/
	public String token;
	
	/**指定用户*/
	public String specified;
	
	/**类型、来源
	注意：
	0、表示默认值
	1、表示有打招呼详情页的邀请，
	2、没有有打招呼详情页的邀请，
	3、指定用户的id*/
	public int type;


	/**当被邀者在通话时，需要携带的通过打招呼详情页的token */
	public String specifiedToken;


	/**
	 * Strings are quoted, so an unset token prints token='null'; booleans default to false and
	 * type to 0.
	 */
	@Override
	public String toString() {
		return "PhoneMatchParam{" +
				"anonymity=" + anonymity +
				", debug=" + debug +
				", token='" + token + '\'' +
				", specified='" + specified + '\'' +
				", type=" + type +
				", specifiedToken='" + specifiedToken + '\'' +
				'}';
	}
}
