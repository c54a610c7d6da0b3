/*
 * Response that adds a business code; success needs both code "1" and bcode 0.
 */
package com.netease.huatian.jsonbean;

public class JSONBCode extends JSONBase {
	
	/**
	 * 业务错误码 0:业务请求正常成功
	 */
	public int bcode = 0;

	public boolean isBCodeSuccess() {
		return bcode == 0 && JSONBase.isSuccess(this);
	}
	
	/**
	 * Null-safe, since JSONBase.isSuccess rejects null before bcode is read.
	 */
	public static boolean isBCodeSuccess(JSONBCode json) {
		return JSONBase.isSuccess(json) && json.bcode == 0;
	}
	
}
