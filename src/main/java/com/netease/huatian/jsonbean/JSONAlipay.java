package com.netease.huatian.jsonbean;

/**
 * 获取到alipay相关的一些参数
 */
public class JSONAlipay extends JSONPay {
	/**订单号*/
	public String   chargeId;
	/**支付需要的信息*/
	public String   params;
}
