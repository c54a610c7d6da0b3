/*
 * Plain data holder for a coin purchase: a flag for showing the coin option, the purchase source,
 * and a nested deal whose amounts are kept as strings, each class with a toString listing its
 * fields.
 */
package com.netease.huatian.module.trade.bean;

public class HTCoinBean
{
  public String buyFrom;
  public DealBean deal;
  public boolean showHTCoin;

  @Override
  public String toString()
  {
    return "HTCoinBean{showHTCoin=" + this.showHTCoin + ", buyfrom='" + this.buyFrom + '\'' + ", bean=" + this.deal + '}';
  }

  public static class DealBean
  {
    public String balance;
    public String dealId;
    public String debt;
    public String productName;
    public String productPrice;

    @Override
    public String toString()
    {
      return "DealBean{dealId='" + this.dealId + '\'' + ", productName='" + this.productName + '\'' + ", productPrice='" + this.productPrice + '\'' + ", balance='" + this.balance + '\'' + ", debt='" + this.debt + '\'' + '}';
    }
  }
}
