// Stand-in for the NetEase URS login SDK (com.netease.loginapi): the number and code to text when a mobile is locked.
package com.netease.loginapi.expose.vo;

public class SmsUnlockCode {
    private final String number;
    private final String unlockCode;

    public SmsUnlockCode(String number, String unlockCode) {
        this.number = number;
        this.unlockCode = unlockCode;
    }

    public String getNumber() {
        return number;
    }

    public String getUnlockCode() {
        return unlockCode;
    }
}
