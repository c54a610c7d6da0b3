/*
 * Request data for the "currentRank" action carrying only a live id; the action name is fixed.
 */
package com.netease.vshow.android.sdk.action;

public class CurrentRankAction extends BaseAction {

	private static final long serialVersionUID = 1L;

	private String action = "currentRank";
	private long liveId;

	public String getAction() {
		return action;
	}

	public long getLiveId() {
		return liveId;
	}

	public void setLiveId(long liveId) {
		this.liveId = liveId;
	}
}
