/*
 * Request data for the "enter" action: user id, room id, token, timestamp and random strings,
 * region, captcha code and token, and fp. Unlike most actions here its action name has a setter,
 * so one instance can carry another action string.
 */
package com.netease.vshow.android.sdk.action;

public class EnterAction extends BaseAction {

	private static final long serialVersionUID = 1L;

	private String action = "enter";

	/**
	 * Every field starts null or 0 until set; nothing in this class checks them.
	 */
	private String userId;
	private int roomId;
	private String token;
	private String timestamp;
	private String random;
	private String region;
	private String captchaCode;
	private String captchaToken;
	private String fp;

	public String getAction() {
		return action;
	}

	/**
	 * Replaces the default "enter"; getAction returns whatever was set last.
	 */
	public void setAction(String action) {
		this.action = action;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getRandom() {
		return random;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getCaptchaCode() {
		return captchaCode;
	}

	public void setCaptchaCode(String captchaCode) {
		this.captchaCode = captchaCode;
	}

	public String getCaptchaToken() {
		return captchaToken;
	}

	public void setCaptchaToken(String captchaToken) {
		this.captchaToken = captchaToken;
	}

	public String getFp() {
		return fp;
	}

	public void setFp(String fp) {
		this.fp = fp;
	}
}
