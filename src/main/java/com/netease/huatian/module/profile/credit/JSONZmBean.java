package com.netease.huatian.module.profile.credit;

import com.netease.huatian.jsonbean.JSONBase;

/**
 * Result of the Zhima credit authorization: the credit level found for the user.
 */
public class JSONZmBean extends JSONBase {

    public String zmCreditLevel;
    public String nickname;
    public String userId;
    public String url;
}
