/*
 * Runs an Alipay payment from a server-issued order and turns the client's result string into a
 * listener call. handlePayResult checks the reply type and calls startAlipay. startAlipay calls
 * the Alipay SDK on an io thread, and handleAlipayResult then maps the result status, on the main
 * thread, to success, pending or failure. Before the SDK call it stores the charge id in the
 * static ConfirmOrderPresenter.chargeId, a field shared with other code.
 */
package com.netease.huatian.module.trade.pay;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.jsonbean.JSONAlipay;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.module.trade.ali.PayResult;
import com.netease.huatian.module.trade.mvp.presenter.ConfirmOrderPresenter;
import com.netease.huatian.module.trade.pay.abs.AbsPay;
import com.netease.huatian.utils.AssertUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AliPay extends AbsPay {

    public AliPay(Activity activity, ConfirmOrderPresenter.OrderPayResultListener orderResultListener) {
        super(orderResultListener, activity);
    }

    /**
     * Wraps the blocking PayTask.pay call in a Single so it runs off the main thread; the raw
     * result string comes back on the main thread.
     */
    private Disposable startAlipay(final Activity activity, final JSONAlipay payInfo) {
        return Single.create(new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                PayTask alipay = new PayTask(activity);
                //设置订单id
                ConfirmOrderPresenter.chargeId = payInfo.chargeId;
                // The charge id is set before pay() blocks, so it is already stored when the
                // result arrives.
                String result = alipay.pay(payInfo.params, true);
                emitter.onSuccess(result);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String payResult) throws Exception {
                        handleAlipayResult(payResult);
                    }
                });

    }

    /**
     * PayResult parses the raw SDK string. Only resultStatus picks the outcome; resultInfo is just
     * logged. "8000" goes through onPayFailed with its own message rather than as a success, and
     * any other status, null included, gets the generic failure text.
     */
    private void handleAlipayResult(String payResult) {
        PayResult payResultImpl = new PayResult(payResult);
        String resultInfo = payResultImpl.getResultInfo();
        String resultStatus = payResultImpl.getResultStatus();

        StringBuilder builder = new StringBuilder();
        builder.append("resultInfo: " + resultInfo).append(" resultStatus: " + resultStatus);
        L.debug("AliPay", "method->handleMessage,alipay " + builder.toString());

        if (TextUtils.equals(resultStatus, "9000")) {// resultStatus 为“9000”则代表支付成功
            if (orderPayResultListener != null) {
                orderPayResultListener.onPaySuccess(ResUtil.getString(R.string.success_to_pay));
            }
        } else if (TextUtils.equals(resultStatus, "8000")) {// “8000”代表支付结果还在等待确认
            if (orderPayResultListener != null) {
                orderPayResultListener.onPayFailed(ResUtil.getString(R.string.confirm_to_pay));
            }
        } else {// 其他值判断为支付失败
            if(orderPayResultListener != null){
                orderPayResultListener.onPayFailed(ResUtil.getString(R.string.fail_to_pay));
            }
        }
    }

    /**
     * 处理alipay结果
     */
    @Override
    public void handlePayResult(@NonNull JSONBase payInfo) {
        // The cast below relies on this check; only a JSONAlipay carries the chargeId and params
        // that the SDK call reads.
        AssertUtils.checkWithMessage(payInfo instanceof JSONAlipay,"base is not an instanceof JSONAlipay");
        JSONAlipay aliPayInfo = (JSONAlipay) payInfo;
        startAlipay(activity, aliPayInfo);
    }
}
