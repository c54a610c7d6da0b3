/*
 * Adds uuid, audio_uid and extra string properties, each with a getter and setter, on top of
 * BaseElkStaticBean; all three stay null until their setters run.
 */
package com.netease.huatian.phone.bean;

import com.netease.huatian.common.elk.BaseElkStaticBean;

public class BasicPhoneStaticBean extends BaseElkStaticBean {

	private String uuid;
	private String audio_uid;
	private String extra;

	public String getAudio_uid() {
		return audio_uid;
	}

	public String getExtra() {
		return extra;
	}

	public String getUuid() {
		return uuid;
	}

	public void setAudio_uid(String audio_uid) {
		this.audio_uid = audio_uid;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
