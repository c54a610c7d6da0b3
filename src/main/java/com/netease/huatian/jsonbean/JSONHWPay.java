/*
 * Holds a Huawei payment order. On top of JSONPay it carries a chargeId and a HuaWeiParams block
 * with the amount, application and merchant ids, product text, request id, SDK channel, service
 * catalog and sign. All of these are reached through plain getters and setters.
 */
package com.netease.huatian.jsonbean;

/**
 * 华为支付类
 * 
 */
public class JSONHWPay extends JSONPay {
	// 华为传过来的支付参数
	public HuaWeiParams params;
	// 支付唯一标识
	public String chargeId;

	/**
	 * 华为支付参数
	 * 
	 */
	public static class HuaWeiParams {
		// 金额
		private String amount;
		// 华为应用ID
		private String applicationID;
		/**
		 * Stored and returned as given; this class does not read or build it.
		 */
		private String extReserved;
		// 商户ID
		private String merchantId;
		private String merchantName;
		// 商品描述
		private String productDesc;
		// 商品名称
		private String productName;
		// 华为订单号
		private String requestId;
		/**
		 * The only int in HuaWeiParams; every other parameter is a String, including amount.
		 */
		private int sdkChannel;
		// 服务目录
		private String serviceCatalog;
		// 签名
		private String sign;

		/**
		 * Amount is a String, so any numeric use needs parsing and a check for null or bad text.
		 */
		public String getAmount() {
			return amount;
		}

		public String getApplicationID() {
			return applicationID;
		}

		public String getExtReserved() {
			return extReserved;
		}

		public String getMerchantId() {
			return merchantId;
		}

		public String getMerchantName() {
			return merchantName;
		}

		public String getProductDesc() {
			return productDesc;
		}

		public String getProductName() {
			return productName;
		}

		public String getRequestId() {
			return requestId;
		}

		public int getSdkChannel() {
			return sdkChannel;
		}

		public String getServiceCatalog() {
			return serviceCatalog;
		}

		/**
		 * Returned unchanged; nothing here computes or checks the signature.
		 */
		public String getSign() {
			return sign;
		}

		/**
		 * The setters do no validation, so null or empty values are stored as given.
		 */
		public void setAmount(String amount) {
			this.amount = amount;
		}

		public void setApplicationID(String applicationID) {
			this.applicationID = applicationID;
		}

		public void setExtReserved(String extReserved) {
			this.extReserved = extReserved;
		}

		public void setMerchantId(String merchantId) {
			this.merchantId = merchantId;
		}

		public void setMerchantName(String merchantName) {
			this.merchantName = merchantName;
		}

		public void setProductDesc(String productDesc) {
			this.productDesc = productDesc;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public void setRequestId(String requestId) {
			this.requestId = requestId;
		}

		public void setSdkChannel(int sdkChannel) {
			this.sdkChannel = sdkChannel;
		}

		public void setServiceCatalog(String serviceCatalog) {
			this.serviceCatalog = serviceCatalog;
		}

		public void setSign(String sign) {
			this.sign = sign;
		}

	}
}
