/*
 * Every constructor sets code and reason, but only the four-argument one sets sid and cid. uuid
 * and matchUid are attached afterwards through setters, and toString reports all six fields.
 */
package com.netease.huatian.phone.bean;

/**
 * 服务端返回的错误码和错误信息
 *
 */
public class PhoneErrorMsg {
	/**type服务码*/
	private int sid;
	/**subtype服务码*/
	private int cid;
	/**返回的错误码*/
	private int code;
	/**错误码对应的错误信息*/
	private String reason;

	/**
	 * Only uuid and matchUid have setters; every other field is fixed once constructed.
	 */
	private String uuid;

	private String matchUid;

	public int getCid() {
		return cid;
	}

	public int getCode() {
		return code;
	}

	public String getMatchUid() {
		return matchUid;
	}

	public String getReason() {
		return reason;
	}

	public int getSid() {
		return sid;
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * This two-argument form leaves sid and cid at zero.
	 */
	public PhoneErrorMsg(int code, String reason) {
		this.code = code;
		this.reason = reason;
	}

	public PhoneErrorMsg(int sid, int cid, int code, String reason) {
		this.sid = sid;
		this.cid = cid;
		this.code = code;
		this.reason = reason;
	}
	
	public void setMatchUid(String matchUid) {
		this.matchUid = matchUid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public String toString() {
		// String fields are quoted, so an unset one prints as uuid='null'.
		return "PhoneErrorMsg{" +
				"uuid='" + uuid + '\'' +
				", matchUid='" + matchUid + '\'' +
				", sid=" + sid +
				", cid=" + cid +
				", code=" + code +
				", reason='" + reason + '\'' +
				'}';
	}
}
