/*
 * Serializable bean for one entry in a family ranking, holding the user's id, nick, avatar,
 * levels, VIP value, type and two long amounts. It only stores and returns values through plain
 * getters and setters, with no checks.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

public class FamilyRank implements Serializable {

	private static final long serialVersionUID = -1029274822121964251L;
	/**
	 * The getter and setter keep the lowercase c in the middle, as getcCurrency, so bean tools see
	 * the property as cCurrency.
	 */
	private long cCurrency;
	private String nick;
	private int wealthLevel;
	private int vip;
	private String avatar;
	private int type;
	/**
	 * Held as a long, like cCurrency, so large totals do not overflow an int.
	 */
	private long contributionValue;
	private String userId;
	/**
	 * Defaults to 0 when not set, unlike ChatMessage.mAnchorLevel, which starts at -1.
	 */
	private int anchorLevel;

	public long getcCurrency() {
		return cCurrency;
	}

	public void setcCurrency(long cCurrency) {
		this.cCurrency = cCurrency;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getWealthLevel() {
		return wealthLevel;
	}

	public void setWealthLevel(int wealthLevel) {
		this.wealthLevel = wealthLevel;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getContributionValue() {
		return contributionValue;
	}

	public void setContributionValue(long contributionValue) {
		this.contributionValue = contributionValue;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getAnchorLevel() {
		return anchorLevel;
	}

	public void setAnchorLevel(int anchorLevel) {
		this.anchorLevel = anchorLevel;
	}
}
