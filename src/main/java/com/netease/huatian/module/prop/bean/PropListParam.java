package com.netease.huatian.module.prop.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * Request body of the prop center list: which page of the user's props, and how many per page.
 */
public class PropListParam extends SocketBase {

	private int page;
	private int pageSize;

	public PropListParam(int page, int pageSize) {
		this.page = page;
		this.pageSize = pageSize;
	}

	public int getPage() {
		return page;
	}

	public int getPageSize() {
		return pageSize;
	}
}
