/*
 * Handles the server's answer for a Huawei order by saving its chargeId on ConfirmOrderPresenter,
 * then reporting the generic payment failure. No payment screen is opened.
 */
package com.netease.huatian.module.trade.pay;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.netease.huatian.R;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.utils.view.ResUtil;
import com.netease.huatian.jsonbean.JSONBase;
import com.netease.huatian.jsonbean.JSONHWPay;
import com.netease.huatian.module.trade.mvp.presenter.ConfirmOrderPresenter;
import com.netease.huatian.module.trade.pay.abs.AbsPay;
import com.netease.huatian.utils.AssertUtils;

/**
 * Pays a Huawei order. This build carries no Huawei payment service, so every order ends unpaid:
 * the listener gets the generic failure.
 */
public class HWPay extends AbsPay {

    public HWPay(ConfirmOrderPresenter.OrderPayResultListener orderPayResultListener, Activity activity) {
        super(orderPayResultListener, activity);
    }

    @Override
    public void handlePayResult(@NonNull JSONBase requestResponseModel) {
        // The answer must be a JSONHWPay; the cast on the next line depends on it.
        AssertUtils.checkWithMessage(requestResponseModel instanceof JSONHWPay, "base is not an instanceof JSONHWPay");
        JSONHWPay hwPay = (JSONHWPay) requestResponseModel;
        // The chargeId is stored in the presenter's static field even though the payment then
        // fails.
        ConfirmOrderPresenter.chargeId = hwPay.chargeId;
        L.info("HWPay", "method->handlePayResult,no huawei payment service, chargeId: " + hwPay.chargeId);
        // A null listener means the failure goes unreported.
        if (orderPayResultListener != null) {
            orderPayResultListener.onPayFailed(ResUtil.getString(R.string.fail_to_pay));
        }
    }
}
