/*
 * SocketBase reply with a uuid and a list of marquee strings; the list stays null until assigned.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.util.List;

/**
 * 获取更多通话中信息
 */
public class PhoneGetMarqueeTextResult extends SocketBase{
	public String uuid;
	public List<String> marquee;
}
