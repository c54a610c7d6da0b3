package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.io.Serializable;

/**
 * 是否领取免费聊币提醒，true为不显示
 */
public class PhoneRemind extends SocketBase implements Serializable{
	/**是否领取免费聊币提醒，true为不显示*/
	public boolean remind;
}
