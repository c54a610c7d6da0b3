/*
 * SocketBase message holding one uuid, set by the one-arg constructor or left null by the no-arg
 * one.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * 客户端点击重新连接，将uuid传给服务端
 */
public class PhoneReportReconnectParam extends SocketBase {

	public String uuid;

	public PhoneReportReconnectParam() {
	}

	public PhoneReportReconnectParam(String uuid) {
		this.uuid = uuid;
	}
}
