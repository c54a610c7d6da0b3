/*
 * Serializable holder for a banner entry with title, link, image, a dataType code and a room id,
 * each behind a getter and setter.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

public class Banner implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String link;
	private String img;
	private int dataType;
	/**
	 * Zero until set; the int type matches roomId in Anchor and WatchHistory.
	 */
	private int roomId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}
}
