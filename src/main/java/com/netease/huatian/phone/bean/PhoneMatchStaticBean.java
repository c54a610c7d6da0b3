/*
 * Builds a statistics bean from a match request.
 */
package com.netease.huatian.phone.bean;

/**
 * 埋点参数
 */
public class PhoneMatchStaticBean extends UnityBasePhoneStaticBean {

	public String token;
	public int type;
	public String specified;
	public boolean anonymity;
	
	/**
	 * Copies four request fields but not debug or specifiedToken; passing a null bean throws a
	 * NullPointerException.
	 */
	public PhoneMatchStaticBean(PhoneMatchParam bean) {
		token = bean.token;
		type = bean.type;
		specified = bean.specified;
		anonymity = bean.anonymity;
	}
}
