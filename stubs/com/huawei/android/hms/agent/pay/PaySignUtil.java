// Stand-in for Huawei HMS (com.huawei.android.hms.agent): Huawei Mobile Services are not on this machine, so connecting,
// sign-in, push tokens and payment answer "not available" (a non-zero code).
package com.huawei.android.hms.agent.pay;

import com.huawei.hms.support.api.pay.PayResultInfo;

public final class PaySignUtil {
    private PaySignUtil() {
    }

    /** No payment is ever made here, so no result carries a valid signature. */
    public static boolean checkSign(PayResultInfo info, String publicKey) {
        return false;
    }
}
