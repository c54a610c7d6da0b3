package com.netease.huatian.module.trade.pay;

/**
 * What an IOrder sends to create an order: the deal (product) id as the order info, with the pay
 * platform and the channel the purchase came from where the caller sets them.
 */
public class OrderRequest {
    private final String dealId;
    private final String productName;
    private final String productPrice;
    public String platform;
    public String channelFrom;

    public OrderRequest(String dealId, String productName, String productPrice) {
        this.dealId = dealId;
        this.productName = productName;
        this.productPrice = productPrice;
    }

    public String getOrderInfo() {
        return dealId;
    }

    public String getProductId() {
        return dealId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getChannelFrom() {
        return channelFrom;
    }

    @Override
    public String toString() {
        return "OrderRequest{dealId='" + dealId + "', productName='" + productName
                + "', productPrice='" + productPrice + "', platform='" + platform
                + "', channelFrom='" + channelFrom + "'}";
    }
}
