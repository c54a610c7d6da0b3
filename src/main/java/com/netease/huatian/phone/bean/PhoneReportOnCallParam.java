/*
 * SocketBase message pairing a uuid with onCall, which defaults to false.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * 带uuid，通知服务器当前是否在通话中
 */
public class PhoneReportOnCallParam extends SocketBase {

	public boolean onCall;

	public String uuid;
}
