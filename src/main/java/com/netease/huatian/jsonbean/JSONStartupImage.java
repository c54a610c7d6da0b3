/*
 * Startup image response: the ad type, the image URL and the action.
 */
package com.netease.huatian.jsonbean;

/**
 * 启动大图返回值Entity
 */
public class JSONStartupImage extends JSONBase {
	public String adType;
	public String url;
	public String action;
}
