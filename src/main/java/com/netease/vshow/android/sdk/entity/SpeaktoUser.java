/*
 * Serializable pair of a string user id and nick with getters and setters; both null until set.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

public class SpeaktoUser implements Serializable {

	private static final long serialVersionUID = 1L;
	private String userId;
	private String nick;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
