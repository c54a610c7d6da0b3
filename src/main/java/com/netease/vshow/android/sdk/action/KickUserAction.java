/*
 * Request data for "kickUser" naming the target by string user id; the action name is fixed.
 */
package com.netease.vshow.android.sdk.action;

public class KickUserAction extends BaseAction {

	private static final long serialVersionUID = 1L;

	private String action = "kickUser";
	private String userId;

	public String getAction() {
		return action;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
