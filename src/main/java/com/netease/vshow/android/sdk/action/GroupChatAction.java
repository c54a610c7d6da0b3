/*
 * Request data for "groupChat": live id, content and message strings, an at-user id and an int
 * named fly. All start null or 0 and are unchecked here.
 */
package com.netease.vshow.android.sdk.action;

public class GroupChatAction extends BaseAction {

	private static final long serialVersionUID = 1L;

	private String action = "groupChat";
	private long liveId;
	private String content;
	private String message;
	private String atUserId;
	private int fly;

	public String getAction() {
		return action;
	}

	/**
	 * This setter lets the same class carry an action string other than "groupChat".
	 */
	public void setAction(String action) {
		this.action = action;
	}

	public long getLiveId() {
		return liveId;
	}

	public void setLiveId(long liveId) {
		this.liveId = liveId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAtUserId() {
		return atUserId;
	}

	public void setAtUserId(String atUserId) {
		this.atUserId = atUserId;
	}

	public int getFly() {
		return fly;
	}

	public void setFly(int fly) {
		this.fly = fly;
	}
}
