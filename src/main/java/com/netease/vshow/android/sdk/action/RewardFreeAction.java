/*
 * Carries only the rewardFree action name and a respNo that starts at 0; BaseAction.toString
 * writes both fields as JSON.
 */
package com.netease.vshow.android.sdk.action;

import java.io.Serializable;

public class RewardFreeAction extends BaseAction implements Serializable {

	private static final long serialVersionUID = 3434736596870058890L;
	
	private String	action = "rewardFree";
	private int	respNo = 0;
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public int getRespNo() {
		return respNo;
	}
	public void setRespNo(int respNo) {
		this.respNo = respNo;
	}
	
}
