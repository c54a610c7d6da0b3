/*
 * A deal response holding a deal id and two int amounts on top of the JSONBase fields.
 */
package com.netease.huatian.jsonbean;

/**
 * service 返回信息
 */
public class JSONDeal extends JSONBase {
    
	public String dealId;
	public int totalBalance;
	public int rmb;
	
}
