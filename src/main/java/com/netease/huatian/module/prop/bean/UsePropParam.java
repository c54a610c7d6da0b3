/*
 * Socket request payload naming one owned prop record by userEffectId plus an action code;
 * PropPresenter sends 1 to wear a decoration and 2 to take it off.
 */
package com.netease.huatian.module.prop.bean;

import com.netease.common.socketcore.socket.entity.SocketBase;

public class UsePropParam extends SocketBase {

	private long userEffectId;
	private int type;

	public UsePropParam() {

	}

	public int getType() {
		return type;
	}

	public long getUserEffectId() {
		return userEffectId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUserEffectId(long userEffectId) {
		this.userEffectId = userEffectId;
	}

	public UsePropParam(long userEffectId, int type) {
		this.userEffectId = userEffectId;
		this.type = type;
	}
}
