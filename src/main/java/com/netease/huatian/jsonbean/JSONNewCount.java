/*
 * Groups new-item and unread counters with a server time; some counters are int and others String,
 * so the String ones need parsing before arithmetic.
 */
package com.netease.huatian.jsonbean;

public class JSONNewCount extends JSONBase
{
    public int    newFollowerCount;
    public int    newPraiseCount;
    public int    newVisitorsCount;
    public String totalUnreadDirectMessageCount;
    public String unreadDirectMessageSessionCount;
    public String unreadDriftBottleCount;
    public long   newTagExpireTime;
    public int    newFolloweeTrendCount;
    public long   serviceTime;
}
