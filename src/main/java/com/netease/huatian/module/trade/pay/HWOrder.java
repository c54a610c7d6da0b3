/*
 * Creates a payment order through HTRetrofitApi on an IO thread and handles the reply on the
 * Android main thread. handleOrderResult picks one of three outcomes: a success that needs no
 * payment goes straight to the listener, any other success goes to a pay object built by
 * createPay, and a failure is reported to statistics and the listener. The activity and
 * orderPayResultListener come from AbsOrder and are shared with the pay object.
 */
package com.netease.huatian.module.trade.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.elk.SendStatistic;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONHWPay;
import com.netease.huatian.jsonbean.JSONPay;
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

public class HWOrder extends AbsOrder {
    private final String tag = "HWOrder";

    public HWOrder(Activity activity, ConfirmOrderPresenter.OrderPayResultListener listener) {
        super(activity, listener);
    }

    @Override
    public Disposable submitOrder(final OrderRequest request) {
        // The returned Disposable lets the caller cancel the request, and both consumers run on
        // the main thread.
        return HTRetrofitApi.getService().createHWPayOrder(request.getProductId(), request.getOrderInfo()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSONHWPay>() {
                    @Override
                    public void accept(JSONHWPay pay) throws Exception {
                        // The result is handled before the statistic is sent, so the listener
                        // hears the outcome first; pay.chargeId then goes out as the "sn"
                        // parameter of a "Prepaid" event.
                        handleOrderResult(pay, request.getChannelFrom(), orderPayResultListener);
                        Map<String, String> params=new HashMap<>();
                        params.put("sn", pay.chargeId);
                        SendShuYiStatistic.sendEventWithParams(activity,"Prepaid",params);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A request error skips handleOrderResult, so no pay_order_create_failed
                        // event is reported; only the listener hears of it, with the throwable's
                        // message.
                        if (orderPayResultListener != null) {
                            orderPayResultListener.onPayFailed(throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * Each call builds a new pay object that shares this order's listener and activity.
     */
    public IPay createPay() {
        return new HWPay(orderPayResultListener, activity);
    }


    private void handleOrderResult(JSONBase result, String channelFrom, ConfirmOrderPresenter.OrderPayResultListener listener) {
        L.debug(tag, "AliOrder->handleOrderResult with: result = [" + result + "], channelFrom = [" + channelFrom + "]");
        if (result != null && result.isSuccess()) {
            if (result instanceof JSONPay) {
                // When no payment is needed, the listener gets onPaySuccess with the result's
                // apiErrorMessage as its text, and no pay object is created.
                if (!((JSONPay) result).shouldPay) {
                    if (listener != null) {
                        listener.onPaySuccess(result.apiErrorMessage);
                    }
                    return;
                }
            }
            // Any other success, including a result that is not a JSONPay, is handed to a fresh
            // pay object.
            IPay HWIPay = createPay();
            HWIPay.handlePayResult(result);
            L.info(tag, "method->handleOrderResult,result: " + result);
        } else if (result != null && !TextUtils.isEmpty(result.apiErrorMessage)) {
            // 下单接口有返回错误提示
            SendStatistic.reportEvent("pay_order_create_failed", "pay",
                    new PayElkBean("huaweiPay").setFrom(channelFrom).setErrmsg(result.apiErrorMessage));
            if (listener != null) {
                listener.onPayFailed(result.apiErrorMessage);
            }
            L.debug(tag, "method->handleOrderResult fail reason: " + result.apiErrorMessage);
        } else {
            L.error(tag, "method->handleOrderResult result is null");
            // 下单接口返回为null或无错误提示。
            SendStatistic.reportEvent("pay_order_create_failed", "pay",
                    new PayElkBean("huawei").setFrom(channelFrom)
                            .setErrmsg("result is null"));
            if (listener != null) {
                // With no message to show, the listener receives an empty string.
                listener.onPayFailed("");
            }
        }
    }
}
