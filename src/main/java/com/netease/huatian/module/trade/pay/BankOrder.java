/*
 * Places a bank or other-channel order and, when the reply carries params, hands it to a BankPay
 * that opens a web payment page. submitOrder picks the server call by platform, runs it on an io
 * thread and handles the reply on the main thread. The channel is kept in a field because
 * createPay reads it later, so submitOrder must run before createPay. toParamMap is also used by
 * BankPay to flatten a reply into the values the page receives.
 */
package com.netease.huatian.module.trade.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.huatian.common.http.HTRetrofitApi;
import com.netease.huatian.common.log.L;
import com.netease.huatian.global.CurUserInfo;
import com.netease.huatian.jsonbean.JSONOtherPay;
import com.netease.huatian.module.trade.mvp.presenter.ConfirmOrderPresenter;
import com.netease.huatian.module.trade.pay.abs.AbsOrder;
import com.netease.huatian.module.trade.pay.abs.IPay;
import com.netease.huatian.utils.JsonUtils;
import com.netease.huatian.utils.SendShuYiStatistic;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class BankOrder extends AbsOrder {

    /**
     * Written by each submitOrder and read by createPay. It starts empty, so a BankPay created
     * before any submit gets an empty channel.
     */
    private String channelFrom = "";

    public BankOrder(Activity activity, ConfirmOrderPresenter.OrderPayResultListener listener) {
        super(activity, listener);
    }

    /**
     * Sends the Prepaid statistic with the reply's platformTradeId as sn, and is skipped when the
     * reply or its params are null.
     */
    private void recordPrepaid(JSONOtherPay jsonOtherPay) {
        if (jsonOtherPay != null && jsonOtherPay.params != null) {
            Map<String, String> recordInfo = new HashMap<>();
            recordInfo.put("sn", jsonOtherPay.params.platformTradeId);
            SendShuYiStatistic.sendEventWithParams(activity, "Prepaid", recordInfo);
        }
    }

    private boolean isPayValid(JSONOtherPay jsonOtherPay) {
        return jsonOtherPay != null && jsonOtherPay.params != null;
    }

    @Nullable
    public static HashMap<String, Object> toParamMap(JSONObject object) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("status", JsonUtils.optUnescapedString(object, "status", "-1"));
        data.put("code", JsonUtils.optInt(object, "code", -1));
        data.put("shouldJump", JsonUtils.optInt(object, "shouldJump", -1));
        data.put("url", JsonUtils.optUnescapedString(object, "url", ""));
        //获取params对象
        JSONObject paramObject = JsonUtils.getJSONObject(object, "params");
        if (paramObject != null) {
            Iterator<String> keys = paramObject.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                data.put(key, JsonUtils.optUnescapedString(paramObject, key, ""));
            }
            return data;
        }
        return null;
    }

    @Override
    public Disposable submitOrder(OrderRequest orderRequest) {
        channelFrom = orderRequest.getChannelFrom();
        // Platform "3" goes to saveDealOrder with false. Every other platform, including
        // null, goes to submitOrder with true.
        return ((String.valueOf(3).equals(orderRequest.getPlatform()))
                ?
                HTRetrofitApi.getService().saveDealOrder(CurUserInfo.getInstance().getAccessToken(),
                        false, orderRequest.getOrderInfo())
                :
                HTRetrofitApi.getService().submitOrder(CurUserInfo.getInstance().getAccessToken(),
                        true, orderRequest.getOrderInfo()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONOtherPay>() {
                    @Override
                    public void accept(JSONOtherPay jsonOtherPay) throws Exception {
                        L.info("BankOrder", "BankOrder->accept with: jsonOtherPay = [" + jsonOtherPay + "]");
                        // Only replies with non-null params go on to payment, and the Prepaid
                        // statistic is sent just for those. An invalid reply fails with the
                        // server's message if it has one, otherwise with "param is illegal".
                        if (isPayValid(jsonOtherPay)) {
                            recordPrepaid(jsonOtherPay);
                            IPay iPay = createPay();
                            iPay.handlePayResult(jsonOtherPay);
                        } else {
                            if (orderPayResultListener != null) {
                                String errorMsg = "param is illegal";
                                if (jsonOtherPay != null && !TextUtils.isEmpty(jsonOtherPay.apiErrorMessage)) {
                                    errorMsg = jsonOtherPay.apiErrorMessage;
                                }
                                orderPayResultListener.onPayFailed(errorMsg);
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (orderPayResultListener != null) {
                            // Request errors reach the listener as the throwable's message, which
                            // may be null.
                            orderPayResultListener.onPayFailed(throwable.getMessage());
                        }
                    }
                });

    }

    public IPay createPay() {
        IPay pay = new BankPay(orderPayResultListener, activity, channelFrom);
        return pay;
    }
}
