/*
 * Serializable holder for one audience member: string user id, nick, avatar, wealth and anchor
 * levels, and a flag for whether the member is an anchor, each with a getter and setter.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

public class Audience implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * A String id, unlike the long userId in Anchor, so compare with equals, not ==.
	 */
	private String userId;
	private String nick;
	private String avatar;
	private int wealthLevel;
	private int anchorLevel;
	private boolean anchor;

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

	public int getWealthLevel() {
		return wealthLevel;
	}

	public void setWealthLevel(int wealthLevel) {
		this.wealthLevel = wealthLevel;
	}

	public int getAnchorLevel() {
		return anchorLevel;
	}

	public void setAnchorLevel(int anchorLevel) {
		this.anchorLevel = anchorLevel;
	}

	public boolean isAnchor() {
		return anchor;
	}

	public void setAnchor(boolean anchor) {
		this.anchor = anchor;
	}
}
