/*
 * Serializable SocketBase paging request; begintime marks where to resume, and size starts at 20.
 */
package com.netease.huatian.phone.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

import java.io.Serializable;

public class PhoneRecordList extends SocketBase implements Serializable {
	/** 上次搜索时最后一条记录的时间 */
	public String begintime;
	public int size = 20;
}
