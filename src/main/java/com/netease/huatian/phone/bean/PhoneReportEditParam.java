/*
 * SocketBase message carrying uuid, detail text and uid; the three-argument constructor sets them
 * in that order, and the no-arg one leaves all three null.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * 客户端输入通话原因时，点击确认按钮时调用服务器接口，与服务器进行交互
 */
public class PhoneReportEditParam extends SocketBase {

	public String uuid;

	/** 详情举报原因 */
	public String detail;

	public String uid;

	public PhoneReportEditParam() {
	}

	public PhoneReportEditParam(String uuid, String detail, String uid) {
		this.uuid = uuid;
		this.detail = detail;
		this.uid = uid;
	}

}
