// Stand-in for the Alipay SDK (com.alipay.sdk): payment needs the Alipay app and service, so
// every payment answers unpaid (resultStatus 6001, cancelled by the user side).
package com.alipay.sdk.app;

import android.app.Activity;


public class PayTask {
    public static final String RESULT_UNPAID = "resultStatus={6001};memo={Alipay is not available};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return RESULT_UNPAID;
    }

    public String getVersion() {
        return "15.0.0-standin";
    }
}
