/*
 * Exchange response holding an optional coupon detail, an exchange activity and the coupon code,
 * plus JSONBase status fields.
 */
package com.netease.huatian.jsonbean;

public class ExchangeResult extends JSONBase {

    /**
     * String codes to compare against ExchangeActivity.type.
     */
    public static final String EXCHANGE_HT_COIN = "1";
    public static final String EXCHANGE_HT_VIP = "2";

    public PayCouponDetail payCouponDetail;
    public ExchangeActivity exchangeActivity;
    public String  couponCode;

    /**
     * Inner, not static, so each instance is tied to an enclosing ExchangeResult.
     */
    public class PayCouponDetail{
        public  int deduction;
        public  String  description;
        public  long      limitTime;
        public  String  name;
        public  String  serviceDescription;
        public  String  serviceId;
        public  String  serviceName;
        public  String  serviceRmb;
        public  String  expireTime;
    }

    public class ExchangeActivity{
        public String expireTime;
        public String type; //1--金币类型，2--vip类型
        public String value;
    }

}
