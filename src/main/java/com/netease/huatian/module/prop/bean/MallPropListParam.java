package com.netease.huatian.module.prop.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * Request body of the mall list: a page of the props of one type (avatar decorations or page
 * effects) on sale.
 */
public class MallPropListParam extends SocketBase {

	private int page;
	private int pageSize;
	private int type;

	public MallPropListParam(int page, int pageSize, int type) {
		this.page = page;
		this.pageSize = pageSize;
		this.type = type;
	}

	public int getPage() {
		return page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getType() {
		return type;
	}
}
