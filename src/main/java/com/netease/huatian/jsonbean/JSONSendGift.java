/*
 * Result of sending a gift: the recipient, gift count and balance after the deal, the message
 * texts, debt, and the checkZmcredit and remainCount values.
 */
package com.netease.huatian.jsonbean;

public class JSONSendGift extends JSONBase{
	public JSONUser toUser;
	public String status;
	public String giftCount;
	public String totalBalance;
	public String msgTitle;
	public String msgContent;
	public String price;
	public String debt;
	public String dealId;
	public JSONMessage message;
	public int checkZmcredit;   //1：尚未进行芝麻信用分校验，2：已经进行芝麻信用分校验（只有赠送时机看脸判断了才可以为1）
	public int remainCount;   // 价格足够时可发送礼物数量, 注意礼物多余10个显示10个
}
