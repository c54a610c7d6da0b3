/*
 * Serializable holder pairing a uuid with coinPut, which defaults to false.
 */
package com.netease.huatian.phone.bean;

import java.io.Serializable;

public class PhoneGetCoinBroadcastBean implements Serializable{

	public boolean coinPut;
	public String uuid;
	
}
