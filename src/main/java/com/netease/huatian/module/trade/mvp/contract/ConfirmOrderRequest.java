/*
 * Carries one order submission. Product name, price and payment type are fixed at construction.
 * Purpose, source, month, discount, code and the deal id are public fields that may be set later,
 * and getDealId returns the deal id field's current value.
 */
package com.netease.huatian.module.trade.mvp.contract;

import com.netease.huatian.module.trade.PayOrderBottomView;

public class ConfirmOrderRequest
{
  public String buyForWhat;
  public String buyFrom;
  public String dealId;
  public String discount;
  public String code;
  public String month;
  private final String productName;
  private final String productPrice;
  private final PayOrderBottomView.PayType type;

  public ConfirmOrderRequest(String dealId, String productName, PayOrderBottomView.PayType type, String productPrice)
  {
    this.dealId = dealId;
    this.productName = productName;
    this.type = type;
    this.productPrice = productPrice;
  }

  public String getDealId()
  {
    return this.dealId;
  }

  public String getProductName()
  {
    return this.productName;
  }

  public String getProductPrice()
  {
    return this.productPrice;
  }

  public PayOrderBottomView.PayType getPayType()
  {
    return this.type;
  }
}
