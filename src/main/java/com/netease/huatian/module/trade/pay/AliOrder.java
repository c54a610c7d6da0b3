/*
 * Places an Alipay order with the server and routes the reply either to the listener or to an
 * AliPay instance that opens the Alipay client. submitOrder sends the request on an io thread and
 * handles the reply on the main thread. There, handleOrderResult chooses one of three outcomes:
 * immediate success, a hand-off to createPay, or failure. Every failure from a reply also reports
 * a pay_order_create_failed statistic tagged alipay with the request's channel.
 */
package com.netease.huatian.module.trade.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.global.CurUserInfo;
import com.netease.huatian.jsonbean.JSONAlipay;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONPay;
import com.netease.huatian.jsonbean.PayElkBean;
import com.netease.huatian.module.trade.mvp.presenter.ConfirmOrderPresenter;
import com.netease.huatian.module.trade.pay.abs.AbsOrder;
import com.netease.huatian.module.trade.pay.abs.IPay;
import com.netease.huatian.utils.AnchorUtil;
import com.netease.huatian.utils.SendShuYiStatistic;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class AliOrder extends AbsOrder {

    public AliOrder(Activity activity, ConfirmOrderPresenter.OrderPayResultListener orderPayResultListener) {
        super(activity, orderPayResultListener);
    }

    /**
     * Runs on the main thread with the server's order reply and ends in exactly one outcome: a
     * listener success, a payment hand-off, or a listener failure.
     */
    private void handleOrderResult(JSONBase result, String channelFrom, ConfirmOrderPresenter.OrderPayResultListener resultListener) {
        L.info("AliOrder", "AliOrder->handleOrderResult with: result = [" + result + "], channelFrom = [" + channelFrom + "]");
        if (result != null && result.isSuccess()) {
            // A successful JSONPay whose shouldPay is false needs no client payment, so it is
            // reported as paid at once, with the server's message text. Any other successful
            // reply, including one that is not a JSONPay, goes on to the Alipay client.
            if (result instanceof JSONPay && !((JSONPay) result).shouldPay) {
                if (resultListener != null) {
                    resultListener.onPaySuccess(result.apiErrorMessage);
                }
            } else {
                IPay pay = createPay();
                pay.handlePayResult(result);
                L.debug("AliOrder", "method->handleOrderResult,result: " + result);
            }
        } else {
            // A failed reply with a message passes that message to the listener. A null reply, or
            // an unsuccessful one with an empty message, falls to the else branch, which reports
            // "result is null" and gives the listener an empty string.
            if (result != null && !TextUtils.isEmpty(result.apiErrorMessage)) {
                SendStatistic.reportEvent("pay_order_create_failed", "pay", new PayElkBean("alipay").setFrom(channelFrom).setErrmsg(result.apiErrorMessage));
                if (resultListener != null) {
                    resultListener.onPayFailed(result.apiErrorMessage);
                }
                L.info("AliOrder", "method->handleOrderResult fail reason: " + result.apiErrorMessage);
            } else {
                L.error("AliOrder", "method->handleOrderResult result is null");
                SendStatistic.reportEvent("pay_order_create_failed", "pay", new PayElkBean("alipay").setFrom(channelFrom).setErrmsg("result is null"));
                if (resultListener != null) {
                    resultListener.onPayFailed("");
                }
            }
        }
    }

    /**
     * Returns the subscription so the caller can dispose it; after disposal neither consumer runs
     * and the listener hears nothing.
     */
    @Override
    public Disposable submitOrder(OrderRequest orderRequest) {
        L.info("AliOrder", "AliOrder->makeOrder with: orderRequest = [" + orderRequest + "]");
        AnchorUtil.reportEvent("submit_order", "submit_order");
        return HTRetrofitApi.getService().saveAlipayOrder(CurUserInfo.getInstance().getAccessToken(),
                orderRequest.getPlatform(), orderRequest.getOrderInfo())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONAlipay>() {
                    @Override
                    public void accept(JSONAlipay alipay) throws Exception {
                        // The Prepaid statistic is sent after the reply is handled, for every
                        // reply including failed ones, with the reply's chargeId as sn.
                        handleOrderResult(alipay, orderRequest.getChannelFrom(), orderPayResultListener);
                        Map<String, String> recordInfo = new HashMap<>();
                        recordInfo.put("sn", alipay.chargeId);
                        SendShuYiStatistic.sendEventWithParams(activity, "Prepaid", recordInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Request errors reach the listener as the throwable's message, which may
                        // be null; no pay_order_create_failed statistic is sent on this path.
                        if (orderPayResultListener != null) {
                            orderPayResultListener.onPayFailed(throwable.getMessage());
                        }
                    }
                });

    }

    /**
     * Builds a new AliPay on each call with this order's activity and listener, so the payment
     * result reaches the same listener.
     */
    public IPay createPay() {
        IPay pay = new AliPay(activity, orderPayResultListener);
        return pay;
    }
}
