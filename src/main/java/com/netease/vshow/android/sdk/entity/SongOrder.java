/*
 * Serializable record of one song order: aslId, song name, original singer, a long user id and
 * nick, and an int status, with getters and setters.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

public class SongOrder implements Serializable {

	private static final long serialVersionUID = 1L;
	private long aslId;
	private String songName;
	private String originalSinger;
	private long userId;
	private String nick;
	/**
	 * An int code with no constants defined in this class; 0 until set.
	 */
	private int status;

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

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
