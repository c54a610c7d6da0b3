/*
 * Serializable holder with a single public uuid field, null until assigned.
 */
package com.netease.huatian.phone.bean;

import java.io.Serializable;

/**
 * 向前台暴露自己的信息，变成非匿名状态
 * 
 */
public class PhoneDisableAnonymityResult implements Serializable{
	
	public String uuid;
	
}
