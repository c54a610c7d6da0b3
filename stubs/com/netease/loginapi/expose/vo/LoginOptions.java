// Stand-in for the NetEase URS login SDK (com.netease.loginapi): options of a password login.
package com.netease.loginapi.expose.vo;

public class LoginOptions {
    public enum AccountType {
        MOBILE, EMAIL
    }

    public final AccountType accountType;
    public boolean abnormalQueryFlag = true;
    public boolean leakQueryFlag = true;

    public LoginOptions(AccountType accountType) {
        this.accountType = accountType;
    }
}
