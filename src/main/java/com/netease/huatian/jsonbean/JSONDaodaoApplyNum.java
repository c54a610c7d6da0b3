package com.netease.huatian.jsonbean;

public class JSONDaodaoApplyNum extends JSONBase {
	/**
	 * The count arrives as a string and must be parsed before numeric use.
	 */
	public String requestsNumber;
}
