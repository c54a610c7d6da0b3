/*
 * Serializable holder for one guard entry: string user id, nick, avatar and a guardPrince flag,
 * with getters and setters.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

public class GuardEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String userId;
	private String nick;
	private String avatar;
	/**
	 * false until set; its getter uses the is-prefix form for booleans.
	 */
	private boolean guardPrince;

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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public boolean isGuardPrince() {
		return guardPrince;
	}

	public void setGuardPrince(boolean guardPrince) {
		this.guardPrince = guardPrince;
	}
}
