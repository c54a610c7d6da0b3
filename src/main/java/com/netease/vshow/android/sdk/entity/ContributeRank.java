/*
 * Serializable row of a contribution ranking: user id, nick, avatar, a worth amount and a wealth
 * level, each with a getter and setter.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

public class ContributeRank implements Serializable {

	private static final long serialVersionUID = 1L;
	private String userId;
	private String nick;
	private String avatar;
	/**
	 * A long, so amounts past the int limit of 2147483647 still fit.
	 */
	private long worth;
	private int wealthLevel;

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

	public long getWorth() {
		return worth;
	}

	public void setWorth(long worth) {
		this.worth = worth;
	}

	public int getWealthLevel() {
		return wealthLevel;
	}

	public void setWealthLevel(int wealthLevel) {
		this.wealthLevel = wealthLevel;
	}
}
