/*
 * Serializable data holder for a live anchor and their room, with a getter and setter for each
 * field; identity goes by room, not by user.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

public class Anchor implements Serializable {

	/**
	 * Fixed, so adding or removing fields keeps earlier serialized forms readable; fields missing
	 * from a stream take default values.
	 */
	private static final long serialVersionUID = 1L;
	private long userId;
	private long ownerId;
	private int roomId;
	private int roomType;
	private String nick;
	private String location;
	private boolean live;
	private String duration;
	private int crowd;
	private String cover;
	private int anchorType;
	private int anchorCategory;
	private String badge;
	private int sex;
	private int level;
	private String avatar;
	private long userNum;
	private String roomName;
	private int goldenSkinType;
	private String familyAvatar;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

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

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean isLive() {
		return live;
	}

	public void setLive(boolean live) {
		this.live = live;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public int getCrowd() {
		return crowd;
	}

	public void setCrowd(int crowd) {
		this.crowd = crowd;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getAnchorType() {
		return anchorType;
	}

	public void setAnchorType(int anchorType) {
		this.anchorType = anchorType;
	}

	public int getAnchorCategory() {
		return anchorCategory;
	}

	public void setAnchorCategory(int anchorCategory) {
		this.anchorCategory = anchorCategory;
	}

	public String getBadge() {
		return badge;
	}

	public void setBadge(String badge) {
		this.badge = badge;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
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

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public int getGoldenSkinType() {
		return goldenSkinType;
	}

	public void setGoldenSkinType(int goldenSkinType) {
		this.goldenSkinType = goldenSkinType;
	}

	public String getFamilyAvatar() {
		return familyAvatar;
	}

	public void setFamilyAvatar(String familyAvatar) {
		this.familyAvatar = familyAvatar;
	}

	/** 同一个房间的主播视为同一个 */
	@Override
	public boolean equals(Object o) {
		// Only roomId is compared: two Anchors with roomId 7 are equal even if their userId or
		// nick differ, and two Anchors never given a room (roomId 0) also compare equal.
		return o instanceof Anchor && ((Anchor) o).roomId == roomId;
	}

	@Override
	public int hashCode() {
		// Uses roomId directly, matching equals, so a HashSet or HashMap keeps one Anchor per
		// room; changing roomId after insertion leaves the object in the wrong bucket.
		return roomId;
	}
}
