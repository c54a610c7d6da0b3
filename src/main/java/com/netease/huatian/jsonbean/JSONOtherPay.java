/*
 * Extends the pay result with a status, a url and a Params block of trade fields, all kept as
 * strings. Both toString methods print every field they declare.
 */
package com.netease.huatian.jsonbean;

public class JSONOtherPay extends JSONPay {
	public String status;
	public Params params;
	public String url;

	/**
	 * Also prints the inherited shouldPay, code and apiErrorMessage; params goes through
	 * Params.toString, and a null params prints as null because string concatenation accepts null.
	 */
	@Override
	public String toString() {
		return "JSONOtherPay{" + "status='" + status + '\'' + ", params=" + params + ", url='" + url + '\''
			   + ", shouldPay=" + shouldPay + ", code='" + code + '\'' + ", apiErrorMessage='" + apiErrorMessage + '\''
			   + '}';
	}

	/**
	 * Inner class, so each Params belongs to an enclosing JSONOtherPay; amounts and times such as
	 * tradeAmount, chargeAmount and timeout are strings, so any arithmetic needs parsing first.
	 */
	public class Params {
		public String sellerId;

		public String sellerNickName;

		public String buyerNickName;

		public String goodsName;

		public String goodsUrl;

		public String tradeAmount;

		public String platformTradeUrl;

		public String platformId;

		public String platformTradeId;

		public String tradeType;

		public String logisticsType;

		public String platformTradeTime;

		public String notifyUrl;

		public String platformPrivateField;

		public String timeout;

		public String payAccountId;

		public String chargeAmount;

		public String signature;

		public String ver;

		@Override
		public String toString() {
			return "Params{" + "sellerId='" + sellerId + '\'' + ", sellerNickName='" + sellerNickName + '\''
				   + ", buyerNickName='" + buyerNickName + '\'' + ", goodsName='" + goodsName + '\'' + ", goodsUrl='"
				   + goodsUrl + '\'' + ", tradeAmount='" + tradeAmount + '\'' + ", platformTradeUrl='"
				   + platformTradeUrl + '\'' + ", platformId='" + platformId + '\'' + ", platformTradeId='"
				   + platformTradeId + '\'' + ", tradeType='" + tradeType + '\'' + ", logisticsType='" + logisticsType
				   + '\'' + ", platformTradeTime='" + platformTradeTime + '\'' + ", notifyUrl='" + notifyUrl + '\''
				   + ", platformPrivateField='" + platformPrivateField + '\'' + ", timeout='" + timeout + '\''
				   + ", payAccountId='" + payAccountId + '\'' + ", chargeAmount='" + chargeAmount + '\''
				   + ", signature='" + signature + '\'' + ", ver='" + ver + '\'' + '}';
		}
	}
}
