// Stand-in for the Alipay SDK (com.alipay.sdk): payment needs the Alipay app and service, so
// every payment answers unpaid (resultStatus 6001, cancelled by the user side).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String RESULT_UNPAID = "resultStatus={6001};memo={Alipay is not available};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return RESULT_UNPAID;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "Alipay is not available");
        result.put("result", "");
        return result;
    }

    public String getVersion() {
        return "15.0.0-standin";
    }
}
