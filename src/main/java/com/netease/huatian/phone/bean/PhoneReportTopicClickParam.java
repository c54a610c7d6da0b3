/*
 * SocketBase message carrying one uuid, passed to the one-arg constructor or left null by the
 * no-arg one.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * 话题按钮点击，通知服务器
 */
public class PhoneReportTopicClickParam extends SocketBase {

	public String uuid;

	public PhoneReportTopicClickParam() {
	}

	public PhoneReportTopicClickParam(String uuid) {
		this.uuid = uuid;
	}
}
