// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), a sign-in, share and payment SDK that needs the WeChat app: WeChat is not on this machine.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();
}
