/*
 * Holds two int settings with plain getters and setters: one for receiving only high-credit
 * messages, and one for receiving high- and middle-credit messages. The int values are not checked
 * here.
 */
package com.netease.huatian.jsonbean;

public class JSONHighCreditSetting extends JSONBase {

	// >=800 || <400
	private int onlyReceiveHighCreditMsg;
	// >=400 && <800
	private int receiveHighAndMiddleCreditMsg;

	public int getOnlyReceiveHighCreditMsg() {
		return onlyReceiveHighCreditMsg;
	}

	public int getReceiveHighAndMiddleCreditMsg() {
		return receiveHighAndMiddleCreditMsg;
	}

	public void setOnlyReceiveHighCreditMsg(int onlyReceiveHighCreditMsg) {
		this.onlyReceiveHighCreditMsg = onlyReceiveHighCreditMsg;
	}

	public void setReceiveHighAndMiddleCreditMsg(
			int receiveHighAndMiddleCreditMsg) {
		this.receiveHighAndMiddleCreditMsg = receiveHighAndMiddleCreditMsg;
	}
}
