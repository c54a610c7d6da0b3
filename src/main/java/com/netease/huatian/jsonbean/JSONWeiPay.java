/*
 * Payment response holding a charge id and the WeChat Pay request parameters.
 */
package com.netease.huatian.jsonbean;

import com.google.gson.annotations.SerializedName;

public class JSONWeiPay extends JSONPay{

    public String chargeId;

    public WeiXinParams params;

    public static class WeiXinParams{
        public String appid;

        public String noncestr;
        /**
         * "package" is a Java keyword, so this JSON key is mapped onto _package.
         */
        @SerializedName("package")
        public String _package;
        public String partnerid;
        public String prepayid;
        public String sign;
        public String timestamp;

    }
}
