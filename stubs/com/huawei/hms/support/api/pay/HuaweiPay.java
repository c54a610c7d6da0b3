// Stand-in for Huawei HMS (com.huawei.hms.support.api.pay): Huawei Mobile Services are not on this machine, so connecting,
// sign-in, push tokens and payment answer "not available" (a non-zero code).
package com.huawei.hms.support.api.pay;

import android.content.Intent;

/** Huawei pay answers unpaid: the result read from any intent is "not paid". */
public final class HuaweiPay {
    public static final int NOT_PAID = 30000;

    private HuaweiPay() {
    }

    public static final class HuaweiPayApi {
        private HuaweiPayApi() {
        }

        public static PayResultInfo getPayResultInfoFromIntent(Intent data) {
            return new PayResultInfo(NOT_PAID, "HMS pay is not available");
        }
    }
}
