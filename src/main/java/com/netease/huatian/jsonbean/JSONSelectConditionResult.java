/*
 * Purchase result for a paid feature: price, product name, remaining balance, deal id, debt and a
 * token.
 */
package com.netease.huatian.jsonbean;

/**
 * 展现情操
 *
 */
public class JSONSelectConditionResult extends JSONBase {

	public String productPrice; //价格
	public String productName; // 商品名称
	public String balance; // 剩余游币
	public String dealId; 
	public String debt; // 负债
	public String token;

	/**
	 * Debug text of all six fields, with the strings quoted.
	 */
	@Override
	public String toString() {
		return "JSONSelectConditionResult{"
				+ "productPrice='" + productPrice + '\''
				+ ", productName='" + productName + '\''
				+ ", balance='" + balance + '\''
				+ ", dealId='" + dealId + '\''
				+ ", debt='" + debt + '\''
				+ ", token='" + token + '\''
				+ '}';
	}
}
