/*
 * Abstract base for payment handlers that implement IPay; it keeps the result listener and host
 * activity for subclasses, and its constructor takes the listener first, unlike AbsOrder.
 */
package com.netease.huatian.module.trade.pay.abs;

import android.app.Activity;

import com.netease.huatian.module.trade.mvp.presenter.ConfirmOrderPresenter;
import com.netease.huatian.utils.AssertUtils;

public abstract class AbsPay implements IPay {

    protected ConfirmOrderPresenter.OrderPayResultListener orderPayResultListener;
    protected Activity activity;

    public AbsPay(ConfirmOrderPresenter.OrderPayResultListener orderPayResultListener, Activity activity) {
        // Only the activity is checked for non-null; the listener is stored unchecked.
        AssertUtils.checkWithMessage(activity != null, "activity should not be null");
        this.orderPayResultListener = orderPayResultListener;
        this.activity = activity;
    }
}
