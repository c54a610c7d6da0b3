package com.netease.huatian.module.prop.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

/**
 * Request body of a mall prop's detail, named by the mall item id.
 */
public class MallPropDetailParam extends SocketBase {

	private long itemId;

	public MallPropDetailParam(long itemId) {
		this.itemId = itemId;
	}

	public long getItemId() {
		return itemId;
	}
}
