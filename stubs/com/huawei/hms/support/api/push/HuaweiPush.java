// Stand-in for Huawei HMS (com.huawei.hms.support.api.push): Huawei Mobile Services are not on this machine, so connecting,
// sign-in, push tokens and payment answer "not available" (a non-zero code).
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;

public final class HuaweiPush {
    private HuaweiPush() {
    }

    public static final class PendingResult<T> {
        private final T result;

        PendingResult(T result) {
            this.result = result;
        }

        public T await() {
            return result;
        }
    }

    public static final class HuaweiPushApi {
        private HuaweiPushApi() {
        }

        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<>(new TokenResult(new TokenResult.TokenRes(com.huawei.android.hms.agent.HMSAgent.HMS_NOT_AVAILABLE)));
        }
    }
}
