/*
 * Serializable holder for one followed entry: userId, roomId and liveId, display fields such as
 * nick, avatar and cover, a live flag, city and province ids and an online value, each with a
 * plain getter and setter that does no checks.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

public class Follow implements Serializable {

	private static final long serialVersionUID = 1L;
	private long userId;
	/**
	 * roomId is an int while userId and liveId are longs, matching the types Anchor uses for
	 * userId and roomId.
	 */
	private int roomId;
	private long liveId;
	private String nick;
	private String avatar;
	private String cover;
	private int anchorLevel;
	private boolean live;
	private int timeInterval;
	private long userNum;
	private int cityId;
	private int provinceId;
	/**
	 * An int rather than a boolean like live; no values for it are defined here.
	 */
	private int userOnline;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public long getLiveId() {
		return liveId;
	}

	public void setLiveId(long liveId) {
		this.liveId = liveId;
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

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getAnchorLevel() {
		return anchorLevel;
	}

	public void setAnchorLevel(int anchorLevel) {
		this.anchorLevel = anchorLevel;
	}

	public boolean isLive() {
		return live;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

	public int getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(int timeInterval) {
		this.timeInterval = timeInterval;
	}

	public long getUserNum() {
		return userNum;
	}

	public void setUserNum(long userNum) {
		this.userNum = userNum;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public int getUserOnline() {
		return userOnline;
	}

	public void setUserOnline(int userOnline) {
		this.userOnline = userOnline;
	}
}
