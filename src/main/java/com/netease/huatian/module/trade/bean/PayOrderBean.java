/*
 * Mutable data holder describing a payment order, with public fields for product, amounts, VIP
 * month, coin use and discount code.
 */
package com.netease.huatian.module.trade.bean;

public class PayOrderBean
{
  /**
   * Balance, debt and coin amount start as "0" rather than null.
   */
  public String balance = "0";
  public String buyForWhat;
  public String buyFrom;
  public String dealId;
  public String debt = "0";
  public String htCoin = "0";
  public String month;
  public int orderType;
  public boolean showHTCoin;
  public String desc;
  public String productName;
  public String from;
  public String vipMonth;
  public boolean buyService;
  public boolean isVipOrder;
  public String payAmount;
  public String rmb;
  public String totalPrice;
  public String productId;
  public int amount;
  public boolean useCoin;
  public String discount;
  public String code;

  @Override
  public String toString()
  {
    // Lists only order type, purchase purpose and source, deal id, month, coin amount and debt.
    return "PayOrderBean{mOrderType=" + this.orderType + ", mBuyForWhat='" + this.buyForWhat + '\'' + ", mBuyFrom='" + this.buyFrom + '\'' + ", mDealId='" + this.dealId + '\'' + ", month='" + this.month + '\'' + ", htCoin='" + this.htCoin + '\'' + ", debt='" + this.debt + '\'' + '}';
  }
}
