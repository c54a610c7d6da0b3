/*
 * The caller chooses the action string at construction, and it cannot change afterwards.
 */
package com.netease.vshow.android.sdk.action;

/**
 * 歌单请求："songList" 取主播的歌单，"songOrderList" 取点歌队列
 */
public class SongAction extends BaseAction {

	private static final long serialVersionUID = 1L;

	private String action;

	public SongAction(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}
}
