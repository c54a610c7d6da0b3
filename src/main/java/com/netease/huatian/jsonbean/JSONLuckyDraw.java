/*
 * Generic list response with a tips string and a bcode, exposed through getters and setters.
 */
package com.netease.huatian.jsonbean;

import java.util.List;

public class JSONLuckyDraw<D> extends JSONBase {

	List<D> dataList;

	String notReceivedTips;

	public String getNotReceivedTips() {
		return notReceivedTips;
	}

	public List<D> getData() {
		return dataList;
	}

	public void setData(List<D> dataList) {
		this.dataList = dataList;
	}

	public String getBcode() {
		return bcode;
	}

	public void setBcode(String bcode) {
		this.bcode = bcode;
	}

	String bcode;

	@Override
	public boolean isSuccess() {
		// Succeeds when the inherited code is exactly "200", and otherwise defers to
		// JSONBase.isSuccess; a null code fails the first test without error.
		return "200".equals(code) || super.isSuccess();
	}
}
