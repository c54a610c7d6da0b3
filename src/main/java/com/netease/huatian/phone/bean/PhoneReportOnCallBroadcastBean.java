/*
 * SocketBase broadcast with a public onCall flag, a tips string and a uuid.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * 
 * 广播，遇到问题，请知晓
 * 
 */
public class PhoneReportOnCallBroadcastBean extends SocketBase {

	public boolean onCall;

	public String tips;

	public String uuid;
}
