/*
 * Peer-user summary for a message screen: avatar, derived labels, distance, credit rating and a
 * system-user flag, with no logic.
 */
package com.netease.huatian.jsonbean;

public class JSONMessageInfoModule extends JSONBase {
    public String withUserAvatar;
    /**
     * 根据出生日期计算的星座
     */
    public String withUserConstellation;
    public double distance;
    /**
     * 根据职位名称判断：企业高管/创业或自由职业/其它；
     */
    public String withUserIndustry;
    /**
     * 根据最高学历判断（去空格后）：大专以下/本科/硕士/博士及以上；
     */
    public String withUserSchool;
    /**
     * 是否为虚拟用户（0-否 1-是 默认为0）
     */
    public int isSystemUser;
    public String userAvatar;
    public int withUserCreditRating;
}
