/*
 * Carries one whisper request: a live id, a target user id, and content and message text, each set
 * and read through plain accessors. The action name is fixed at "whisper" and has no setter, so
 * every instance reports the same action.
 */
package com.netease.vshow.android.sdk.action;

public class WhisperAction extends BaseAction {

	private static final long serialVersionUID = 1L;

	private String action = "whisper";
	private long liveId;
	private String content;
	private String message;
	private String targetUserId;

	public String getAction() {
		return action;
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

	public String getTargetUserId() {
		return targetUserId;
	}

	public void setTargetUserId(String targetUserId) {
		this.targetUserId = targetUserId;
	}
}
