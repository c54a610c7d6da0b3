// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), a sign-in, share and payment SDK that needs the WeChat app: WeChat is not on this machine.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
