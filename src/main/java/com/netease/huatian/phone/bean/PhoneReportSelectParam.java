/*
 * SocketBase message carrying uuid, the chosen reason as an int code, and uid.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * 客户端选择完通话原因，点击确认按钮，与服务器交互，获取返回状态码
 */
public class PhoneReportSelectParam extends SocketBase {

	public String uuid;

	/** 用户选择的举报原因 */
	public int reason;

	public String uid;

	/**
	 * Leaves uuid and uid null and reason at 0, so callers must assign the fields directly.
	 */
	public PhoneReportSelectParam() {
	}

	/**
	 * @param uuid
	 * @param reason
	 *            用户选择的举报原因
	 * @param uid
	 */
	public PhoneReportSelectParam(String uuid, int reason, String uid) {
		this.uuid = uuid;
		this.reason = reason;
		this.uid = uid;
	}
}
