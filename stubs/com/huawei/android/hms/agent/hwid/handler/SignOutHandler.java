// Stand-in for Huawei HMS (com.huawei.android.hms.agent): Huawei Mobile Services are not on this machine, so connecting,
// sign-in, push tokens and payment answer "not available" (a non-zero code).
package com.huawei.android.hms.agent.hwid.handler;

public interface SignOutHandler {
    void onResult(int retCode);
}
