/*
 * Serializable holder for the avatar, nickname and uuid, all strings and null until assigned.
 */
package com.netease.huatian.phone.bean;

import java.io.Serializable;

/**
 * 当对方变成非匿名时
 * 广播，告诉用户，对方信息已显示
 * 
 */
public class PhoneDisableAnonymityBroadcastBean implements Serializable{
	
	public String avatar;
	
	public String nickName;
	
	public String uuid;
	
}
