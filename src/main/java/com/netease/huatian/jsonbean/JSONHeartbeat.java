package com.netease.huatian.jsonbean;

/**
 * 心跳接口
 * 
 */
public class JSONHeartbeat extends JSONBase {
	// 送出心的数量
	public String giftCount;
	// 送出心的价格
	public String price;
	// 送出心的状况
	public String status;

	// 下次账户余额
	public String totalBalance;
	// 下次情侣券余额
	public String debt;

	/**
	 * Every value here, including amounts, is a string. Parse before arithmetic.
	 */
	public String dealId;

}
