/*
 * Serializable holder for one sofa entry: its position and cost as ints, plus a string user id,
 * avatar and nick, each with a getter and setter.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

public class SofaEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to 0 until setPosition is called.
	 */
	private int position;
	private int cost;
	private String userId;
	private String avatar;
	private String nick;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
