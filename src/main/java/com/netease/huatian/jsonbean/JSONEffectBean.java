/*
 * An effect description: an int id, type and location, plus a url string.
 */
package com.netease.huatian.jsonbean;

public class JSONEffectBean extends JSONBase {

	public int effectId;
	public int type;
	public int location;
	public String url;
	
}
