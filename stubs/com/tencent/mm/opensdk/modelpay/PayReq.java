// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), a sign-in, share and payment SDK that needs the WeChat app: WeChat is not on this machine.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public static final int TYPE = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    public String extData;

    @Override
    public int getType() {
        return TYPE;
    }
}
