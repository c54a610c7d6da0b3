package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * 获取当前用户的设置,是否接收系统消息
 */
public class PhoneSettingParam extends SocketBase {

	/** 0:关闭  1：开启*/
	public int notice;
	/** 调用入口 */
	public String entrance;
}
