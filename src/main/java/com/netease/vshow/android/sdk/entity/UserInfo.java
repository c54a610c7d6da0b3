/*
 * Lightweight user record holding an id, anchor flag and level, nickname, avatar, wealth level,
 * type codes and user number, compared by userId alone. equals also accepts a plain String id, so
 * an entry can be matched against a bare id string.
 */
package com.netease.vshow.android.sdk.entity;

/**
 * 上麦微直播信息
 */
public class  UserInfo{
	/**
	 * Named codes; type starts at 0, the value of TYPE_NORMAL.
	 */
	public static final int TYPE_OWNER = 2;
	public static final int TYPE_PRESENTER = 1;
	public static final int TYPE_NORMAL = 0;
	protected String userId;
	protected boolean anchor;
	/**
	 * Starts at -1 instead of Java's default 0 until a level is set.
	 */
	protected int anchorLevel=-1;
	protected String nick;
	protected String avatar;
	protected int wealthLevel;
	protected int type;
	protected int microType;
	protected long userNum;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isAnchor() {
		return anchor;
	}

	public void setAnchor(boolean anchor) {
		this.anchor = anchor;
	}

	public int getAnchorLevel() {
		return anchorLevel;
	}

	public void setAnchorLevel(int anchorLevel) {
		this.anchorLevel = anchorLevel;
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

	public long getUserNum() {
		return userNum;
	}

	public void setUserNum(long userNum) {
		this.userNum = userNum;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMicroType() {
		return microType;
	}

	public void setMicroType(int microType) {
		this.microType = microType;
	}

	/**
	 * A String argument is trimmed and compared to userId, so " 42 " matches a record whose userId
	 * is "42". Another UserInfo matches only when its userId is non-null and equal to this one.
	 * Anything else, null included, gives false.
	 */
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (o instanceof String) {
			return o.toString().trim().equals(userId);
		} else if (o instanceof UserInfo) {
			UserInfo u = (UserInfo) o;
			return u.userId != null && u.userId.equals(this.userId);
		}
		return false;
	}
}
