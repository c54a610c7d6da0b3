/*
 * Request data for "unFollow" carrying the long id to unfollow; same shape as FollowAction.
 */
package com.netease.vshow.android.sdk.action;

public class UnFollowAction extends BaseAction {

	private static final long serialVersionUID = 1L;

	private String action = "unFollow";
	private long followId;

	public String getAction() {
		return action;
	}

	public long getFollowId() {
		return followId;
	}

	public void setFollowId(long followId) {
		this.followId = followId;
	}
}
