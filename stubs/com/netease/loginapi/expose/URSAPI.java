// Stand-in for the NetEase URS login SDK (com.netease.loginapi): the SDK calls a callback reports on.
package com.netease.loginapi.expose;

public enum URSAPI {
    INIT_MOB_APP(1),
    URS_LOGIN(2),
    MOBILE_LOGIN(3),
    AQUIRE_SMS_CODE(4),
    VERTIFY_SMS_CODE(5),
    AQUIRE_WEB_TICKET(6),
    AUTH_WX(7),
    OAUTH_EXCHANGE(8),
    LOGOUT(9);

    /** The number the SDK reports this call under. */
    public final int code;

    URSAPI(int code) {
        this.code = code;
    }
}
