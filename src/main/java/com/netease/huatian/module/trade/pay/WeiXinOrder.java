/*
 * Places a WeChat Pay order with the server and routes the reply either to the listener or to a
 * WeiXinPay that sends the request to the WeChat client. submitOrder sends the request on an io
 * thread and handles the reply on the main thread. There, handleOrderResult chooses between
 * immediate success, a payment hand-off, or failure. Failures from a reply also report a
 * pay_order_create_failed statistic tagged weipay with the request's channel.
 */
package com.netease.huatian.module.trade.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.global.CurUserInfo;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONPay;
import com.netease.huatian.jsonbean.JSONWeiPay;
import com.netease.huatian.jsonbean.PayElkBean;
import com.netease.huatian.module.trade.mvp.presenter.ConfirmOrderPresenter;
import com.netease.huatian.module.trade.pay.abs.AbsOrder;
import com.netease.huatian.module.trade.pay.abs.IPay;
import com.netease.huatian.utils.SendShuYiStatistic;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class WeiXinOrder extends AbsOrder {

    public WeiXinOrder(Activity activity, ConfirmOrderPresenter.OrderPayResultListener orderPayResultListener) {
        super(activity, orderPayResultListener);
    }

    /**
     * Runs on the main thread with the server's order reply and ends in exactly one outcome: a
     * listener success, a payment hand-off, or a listener failure.
     */
    private void handleOrderResult(JSONBase result, String channelFrom, ConfirmOrderPresenter.OrderPayResultListener resultListener) {
        L.info("WeiXinOrder", "AliOrder->handleOrderResult with: result = [" + result + "], channelFrom = [" + channelFrom + "]");
        if (result != null && result.isSuccess()) {
            // A successful JSONPay with shouldPay false needs no client payment and is reported as
            // paid at once, with the server's message text. Every other successful reply is handed
            // to a new WeiXinPay.
            if (result instanceof JSONPay && !((JSONPay) result).shouldPay) {
                if (resultListener != null) {
                    resultListener.onPaySuccess(result.apiErrorMessage);
                }
            } else {
                IPay pay = createPay();
                pay.handlePayResult(result);
                L.debug("WeiXinOrder", "method->handleOrderResult,result: " + result);
            }
        } else {
            // A failed reply with a message passes it to the listener. A null reply, or an
            // unsuccessful one with an empty message, reports "result is null" and gives the
            // listener an empty string.
            if (result != null && !TextUtils.isEmpty(result.apiErrorMessage)) {
                SendStatistic.reportEvent("pay_order_create_failed", "pay", new PayElkBean("weipay").setFrom(channelFrom).setErrmsg(result.apiErrorMessage));
                if (resultListener != null) {
                    resultListener.onPayFailed(result.apiErrorMessage);
                }
                L.info("WeiXinOrder", "method->handleOrderResult fail reason: " + result.apiErrorMessage);
            } else {
                L.error("WeiXinOrder", "method->handleOrderResult result is null");
                SendStatistic.reportEvent("pay_order_create_failed", "pay", new PayElkBean("weipay").setFrom(channelFrom).setErrmsg("result is null"));
                if (resultListener != null) {
                    resultListener.onPayFailed("");
                }
            }
        }
    }

    @Override
    public Disposable submitOrder(OrderRequest orderRequest) {
        // Returns the subscription so the caller can dispose it; after disposal no consumer runs
        // and the listener hears nothing.
        return HTRetrofitApi.getService().saveWeixinOrder(CurUserInfo.getInstance().getAccessToken(),
                orderRequest.getPlatform(), orderRequest.getOrderInfo())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONWeiPay>() {
                    @Override
                    public void accept(JSONWeiPay weiPay) throws Exception {
                        // The Prepaid statistic is sent after handling, for every reply including
                        // failed ones, with the reply's chargeId as sn.
                        handleOrderResult(weiPay, orderRequest.getChannelFrom(), orderPayResultListener);
                        Map<String, String> recordInfo = new HashMap<>();
                        recordInfo.put("sn", weiPay.chargeId);
                        SendShuYiStatistic.sendEventWithParams(activity, "Prepaid", recordInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Request errors reach the listener as the throwable's message, which may
                        // be null; no failure statistic is sent here.
                        if (orderPayResultListener != null) {
                            orderPayResultListener.onPayFailed(throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Builds a new WeiXinPay on each call with this order's activity and listener.
     */
    public IPay createPay() {
        IPay pay = new WeiXinPay(activity, orderPayResultListener);
        return pay;
    }
}
