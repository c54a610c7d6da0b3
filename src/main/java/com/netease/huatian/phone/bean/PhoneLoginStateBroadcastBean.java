/*
 * Serializable holder with a uuid and startTIme, the start time kept as a string.
 */
package com.netease.huatian.phone.bean;

import java.io.Serializable;

/**
 * 当对方登录时
 * 广播，告诉用户，对方已登录
 *
 */
public class PhoneLoginStateBroadcastBean implements Serializable{
	
	public String startTIme;
	public String uuid;
	
}
