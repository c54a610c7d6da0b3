package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.util.List;

/**
 * 通话中信息
 */
public class PhoneMarqueeTextBroadcastBean extends SocketBase{
	/**广播返回字段*/
	public String uuid;
	
	/**广播返回字段,滚动字幕*/
	public List<String> marquee;
}
