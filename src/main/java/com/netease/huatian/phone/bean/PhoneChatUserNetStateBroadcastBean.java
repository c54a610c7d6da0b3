/*
 * Plain holder with a public int status and a String uuid, extending no base class.
 */
package com.netease.huatian.phone.bean;

/**
 * 广播，告诉用户，当前用户网络状态,
 * Status=2，当前网络质量较差
 * Status=1，正常
 * 
 */
public class PhoneChatUserNetStateBroadcastBean {

	public int status;
	
	public String uuid;
	
}
