// Stand-in for Huawei HMS (com.huawei.android.hms.agent): Huawei Mobile Services are not on this machine, so connecting,
// sign-in, push tokens and payment answer "not available" (a non-zero code).
package com.huawei.android.hms.agent.hwid.handler;

import com.huawei.hms.support.api.hwid.SignInHuaweiId;

public interface SignInHandler {
    void onResult(int retCode, SignInHuaweiId signInHuaweiId);
}
