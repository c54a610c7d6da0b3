/*
 * Serializable reply holding a uuid and isCoinPut, which defaults to false.
 */
package com.netease.huatian.phone.bean;

import java.io.Serializable;

/**
 * 服务端返回是否给自己加华币
 */
public class PhoneCheckIsGetCoinResult implements Serializable{
	
	public String uuid;
	
	/** true:加币，false:取消加币 */
	public boolean isCoinPut;
}
