/*
 * Abstract base for order submitters: it keeps the host activity and the presenter's pay-result
 * listener in protected fields that subclasses use when submitting an order.
 */
package com.netease.huatian.module.trade.pay.abs;

import android.app.Activity;

import com.netease.huatian.module.trade.mvp.presenter.ConfirmOrderPresenter;

public abstract class AbsOrder implements IOrder {
    protected ConfirmOrderPresenter.OrderPayResultListener orderPayResultListener;
    protected Activity activity;

    public AbsOrder(Activity activity, ConfirmOrderPresenter.OrderPayResultListener ordeResultListener) {
        this.activity = activity;
        this.orderPayResultListener = ordeResultListener;

    }
}
