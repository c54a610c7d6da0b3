/*
 * JSONBase subclass holding a prop purchase result: status as an int and balance, debt, price and
 * deal id as strings, each with a getter and setter.
 */
package com.netease.huatian.phone.bean;

import com.netease.huatian.jsonbean.JSONBase;

/**
 * 道具购买结果
 * 
 */
public class MallPropBuyResult extends JSONBase{
	/**
	 * Both balance fields are strings, so any arithmetic on them needs parsing first.
	 */
	private String totalBalanceNum;
	/**
	 * status stays zero and every string stays null until set.
	 */
	private int status;
	private String totalBalance;
	private String debt;
	private String price;
	private String dealId;
	
	public String getDealId() {
		return dealId;
	}
	public String getDebt() {
		return debt;
	}
	public String getPrice() {
		return price;
	}
	public int getStatus() {
		return status;
	}
	public String getTotalBalance() {
		return totalBalance;
	}
	public String getTotalBalanceNum() {
		return totalBalanceNum;
	}
	public void setDealId(String dealId) {
		this.dealId = dealId;
	}
	public void setDebt(String debt) {
		this.debt = debt;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setTotalBalance(String totalBalance) {
		this.totalBalance = totalBalance;
	}
	public void setTotalBalanceNum(String totalBalanceNum) {
		this.totalBalanceNum = totalBalanceNum;
	}
	

}
