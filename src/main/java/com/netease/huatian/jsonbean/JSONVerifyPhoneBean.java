/*
 * Wraps one private int, needVerifyCode, which is read and written only through its getter and
 * setter.
 */
package com.netease.huatian.jsonbean;

public class JSONVerifyPhoneBean extends JSONBase {

	/**
	 * 是否需要手机验证码和真人验证
	 */
	private int needVerifyCode;

	public int getNeedVerifyCode() {
		return needVerifyCode;
	}

	public void setNeedVerifyCode(int needVerifyCode) {
		this.needVerifyCode = needVerifyCode;
	}
}
