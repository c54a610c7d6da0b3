// Stand-in for Huawei HMS (com.huawei.hms.support.api.push): Huawei Mobile Services are not on this machine, so connecting,
// sign-in, push tokens and payment answer "not available" (a non-zero code).
package com.huawei.hms.support.api.push;

public class TokenResult {
    public static class TokenRes {
        private final int retCode;

        public TokenRes(int retCode) {
            this.retCode = retCode;
        }

        public int getRetCode() {
            return retCode;
        }
    }

    private final TokenRes tokenRes;

    public TokenResult(TokenRes tokenRes) {
        this.tokenRes = tokenRes;
    }

    public TokenRes getTokenRes() {
        return tokenRes;
    }
}
