/*
 * Request data for "gagUser": live id, target user id and an int type whose values are not defined
 * here; the action name is fixed.
 */
package com.netease.vshow.android.sdk.action;

public class GagUserAction extends BaseAction {

	private static final long serialVersionUID = 1L;

	private String action = "gagUser";
	private long liveId;
	private String userId;
	private int type;

	public String getAction() {
		return action;
	}

	public long getLiveId() {
		return liveId;
	}

	public void setLiveId(long liveId) {
		this.liveId = liveId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
