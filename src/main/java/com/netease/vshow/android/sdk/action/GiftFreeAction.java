/*
 * Carries the fields of the giveFree action, which BaseAction.toString writes out as JSON with one
 * key per instance field.
 */
package com.netease.vshow.android.sdk.action;

import java.io.Serializable;

public class GiftFreeAction extends BaseAction implements Serializable {

	private static final long serialVersionUID = -1523167887595933186L;
	
	/**
	 * Unlike GiftAction, this class sends a respNo field rather than reqNo, and it starts at 0.
	 */
	private int respNo = 0;
	private String	to;
	private long	liveId;
	/**
	 * Defaults to one item when setNum is never called.
	 */
	private int		num = 1;
	private String	action = "giveFree";
	
	public int getRespNo() {
		return respNo;
	}
	public void setRespNo(int respNo) {
		this.respNo = respNo;
	}
	public String getTo() {
		return to;
	}
	public void setTo(String to) {
		this.to = to;
	}
	public long getLiveId() {
		return liveId;
	}
	public void setLiveId(long liveId) {
		this.liveId = liveId;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
}
