/*
 * Check-in response holding two text values on top of the JSONBase fields.
 */
package com.netease.huatian.jsonbean;

public class JSONCheckin extends JSONBase {

	public String notice;//签到落落云提醒

	public String remain;//签到文案
	
}
