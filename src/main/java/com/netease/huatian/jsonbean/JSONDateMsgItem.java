/*
 * Pairs one JSONMessage with its sender and receiver users as a serializable response.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

public class JSONDateMsgItem extends JSONBase implements Serializable {

	/**
	 * serial id
	 */
	private static final long serialVersionUID = 5237324682824297339L;
	public JSONUser fromUser; 
	public JSONUser toUser;
	public JSONMessage message;
}
