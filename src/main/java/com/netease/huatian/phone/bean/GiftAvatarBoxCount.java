/*
 * Extends BasicPhoneStaticBean with one public int count, zero until set.
 */
package com.netease.huatian.phone.bean;

public class GiftAvatarBoxCount extends BasicPhoneStaticBean {
	public int count;
}
