/*
 * Serializable bean for one song entry: two long ids, the song name, the original singer and a
 * creation time, each set and read through plain accessors.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

public class Song implements Serializable {

	private static final long serialVersionUID = -512986090455447100L;
	private long aslId;
	private String songName;
	private String originalSinger;
	private long userId;
	/**
	 * Boxed Long, so it stays null until set, unlike the primitive ids, which default to 0.
	 */
	private Long createTime;

	public Long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public long getAslId() {
		return aslId;
	}
	public void setAslId(long aslId) {
		this.aslId = aslId;
	}
	public String getSongName() {
		return songName;
	}
	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getOriginalSinger() {
		return originalSinger;
	}
	public void setOriginalSinger(String originalSinger) {
		this.originalSinger = originalSinger;
	}

}
