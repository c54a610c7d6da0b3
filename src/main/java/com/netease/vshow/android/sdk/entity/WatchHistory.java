/*
 * Serializable row of the watch-history table: room id and type, user id, anchor level, avatar,
 * user number and nick. It has no time field, because WatchHistoryDao stores the time itself and
 * uses it only for ordering.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

public class WatchHistory implements Serializable {

	private static final long serialVersionUID = 1L;
	private int roomId;
	private int roomType;
	/**
	 * A long, read back with Cursor.getLong, so ids past the int range survive the round trip.
	 */
	private long userId;
	private int anchorLevel;
	private String avatar;
	private long userNum;
	private String nick;

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public int getRoomType() {
		return roomType;
	}

	public void setRoomType(int roomType) {
		this.roomType = roomType;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getAnchorLevel() {
		return anchorLevel;
	}

	public void setAnchorLevel(int anchorLevel) {
		this.anchorLevel = anchorLevel;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public long getUserNum() {
		return userNum;
	}

	public void setUserNum(long userNum) {
		this.userNum = userNum;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
