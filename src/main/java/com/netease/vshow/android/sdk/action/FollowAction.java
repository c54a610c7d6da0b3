/*
 * Request data for the "follow" action carrying the long id to follow; the action name has no
 * setter.
 */
package com.netease.vshow.android.sdk.action;

public class FollowAction extends BaseAction {

	private static final long serialVersionUID = 1L;

	private String action = "follow";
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
