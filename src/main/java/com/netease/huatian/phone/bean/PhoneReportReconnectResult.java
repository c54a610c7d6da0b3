/*
 * Serializable holder with a single public uuid, null until assigned.
 */
package com.netease.huatian.phone.bean;

import java.io.Serializable;

/**
 * 客户端点击重新连接后，服务端返回的uuid
 */
public class PhoneReportReconnectResult implements Serializable {

	public String uuid;
	
}
