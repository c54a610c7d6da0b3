/*
 * Contract for handling the non-null server response from a payment step.
 */
package com.netease.huatian.module.trade.pay.abs;

import android.support.annotation.NonNull;

import com.netease.huatian.jsonbean.JSONBase;

public interface IPay {
    void handlePayResult(@NonNull JSONBase requestResponseModel);
}
