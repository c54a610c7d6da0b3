/*
 * Contract for sending an order request; the returned Disposable lets the caller cancel it.
 */
package com.netease.huatian.module.trade.pay.abs;

import com.netease.huatian.module.trade.pay.OrderRequest;

import io.reactivex.disposables.Disposable;

public interface IOrder {

    Disposable submitOrder(OrderRequest request);
}
