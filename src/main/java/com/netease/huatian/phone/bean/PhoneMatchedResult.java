/*
 * Serializable SocketBase message with a uuid plus the matched person's id, sex, avatar and the
 * anonymity flag.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.io.Serializable;

/**
 * 匹配上的用户
 */
public class PhoneMatchedResult extends SocketBase implements Serializable {

	public String uuid;
	/**匹配上的人的id*/
	public String matchUid;
	/**匹配上的人的性别*/
	public int sex;
	/**该次匹配是否匿名*/
	public boolean anonymity;
	/**匹配上的人的头像*/
	public String avatar;
}
