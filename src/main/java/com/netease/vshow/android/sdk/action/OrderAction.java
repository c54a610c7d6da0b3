/*
 * Carries the requestSong action with a song name and an aslId, serialized to JSON by
 * BaseAction.toString.
 */
package com.netease.vshow.android.sdk.action;

import java.io.Serializable;

public class OrderAction extends BaseAction implements Serializable {

	public OrderAction(){
		
	}
	
	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}



	public String getAction() {
		return action;
	}



	public void setAction(String action) {
		this.action = action;
	}



	/**
	 * The fields are declared after the accessors. aslId has no initializer, so it is 0 in the
	 * JSON until set.
	 */
	private static final long serialVersionUID = 5372409888571332506L;
	private String songName;
	private String action = "requestSong";
	private long aslId;
	public long getAslId() {
		return aslId;
	}

	public void setAslId(long aslId) {
		this.aslId = aslId;
	}
}
