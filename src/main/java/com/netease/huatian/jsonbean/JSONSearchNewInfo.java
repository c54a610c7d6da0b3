/*
 * Counts of new followers, unread topics, view-wall items and drift bottles, plus the server time,
 * for the search page.
 */
package com.netease.huatian.jsonbean;

/**
 * 加载搜索better人页面
 *
 */

public class JSONSearchNewInfo extends JSONBase{
	public int newFollowerCount;
	public int newTopicUnreadCount;
	public int viewWallUnreadCount;
	public int viewWallNewTopicCount;
	public int driftBottleUnreadCount;
	public long serviceTime;
}
