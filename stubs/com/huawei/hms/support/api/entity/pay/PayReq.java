// Stand-in for Huawei HMS (com.huawei.hms.support.api.entity.pay): Huawei Mobile Services are not on this machine, so connecting,
// sign-in, push tokens and payment answer "not available" (a non-zero code).
package com.huawei.hms.support.api.entity.pay;

public class PayReq {
    public String productName;
    public String productDesc;
    public String merchantId;
    public String applicationID;
    public String amount;
    public String requestId;
    public int sdkChannel;
    public String sign;
    public String merchantName;
    public String serviceCatalog;
    public String extReserved;
}
