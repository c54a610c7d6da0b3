/*
 * Adds public dealId and productName strings, both null until assigned.
 */
package com.netease.huatian.phone.bean;

/**
 * 埋点参数
 * 
 */
public class ChargeStaticBean extends UnityBasePhoneStaticBean {
	public String dealId;
	public String productName;
}
