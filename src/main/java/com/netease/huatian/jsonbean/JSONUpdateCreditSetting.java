/*
 * Holds two int settings for which messages to receive by credit level; both are private and read
 * or written only through getters and setters.
 */
package com.netease.huatian.jsonbean;

public class JSONUpdateCreditSetting extends JSONBase {
    /**
     * Stored as int, not boolean, so any value passes through the setters unchecked.
     */
    private int onlyReceiveHighCreditMsg;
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

    public void setReceiveHighAndMiddleCreditMsg(int receiveHighAndMiddleCreditMsg) {
        this.receiveHighAndMiddleCreditMsg = receiveHighAndMiddleCreditMsg;
    }
}
