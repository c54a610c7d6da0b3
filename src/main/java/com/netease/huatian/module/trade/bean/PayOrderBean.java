package com.netease.huatian.module.trade.bean;

public class PayOrderBean
{
  public String balance = "0";
  public String buyForWhat;
  public String buyFrom;
  public String dealId;
  public String debt = "0";
  public String htCoin = "0";
  public String month;
  public int orderType;
  public boolean showHTCoin;

  @Override
  public String toString()
  {
    return "PayOrderBean{mOrderType=" + this.orderType + ", mBuyForWhat='" + this.buyForWhat + '\'' + ", mBuyFrom='" + this.buyFrom + '\'' + ", mDealId='" + this.dealId + '\'' + ", month='" + this.month + '\'' + ", htCoin='" + this.htCoin + '\'' + ", debt='" + this.debt + '\'' + '}';
  }
}
