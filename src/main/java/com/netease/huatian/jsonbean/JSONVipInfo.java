/*
 * Bean for the VIP purchase page, filled from JSON. It holds the user's VIP type, renewal status,
 * banners, products, privilege groups, a gold-egg campaign and free-trial info. The transient
 * fields serviceSelectIndex and serviceWrapList are skipped by Gson and by serialization and hold
 * display state only. VipBean wraps one product with a display type and an extra payload.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.module.trade.bean.RenewStatusBean;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONVipInfo implements Serializable {

    /** 用户类型 **/
    public int vipType;
    public RenewStatusBean vipRenew;
    public long successCount;
    public String bannerTitle;
    public String desc;
    public ArrayList<JSONVipBanner> bannerList;
    public ArrayList<JSNOVipProduct> serviceList;
    public ArrayList<JSNOPrivilegeGroup> privilegeGroups;

    public int exposureRate;
    public int successRate;

    public int privilegeSize;

    public String privilegeText;
    public String opText;
    // 金蛋活动
    public EggActivity eggActivity;
    /**
     * Transient, so it is back to 0 whenever the object is deserialized or parsed.
     */
    public transient int serviceSelectIndex;
    /** 解析完成的数据,实际上显示用的 **/
    public transient ArrayList<VipBean> serviceWrapList;

    /** 限时优惠权益描述 **/
    public VipFreeTrial vipFreeTrial;

    public boolean check;
    private boolean isPromotion;
    private String promotionPic;

    public String getPromotionPic() {
        return promotionPic;
    }

    public boolean isPromotion() {
        return isPromotion;
    }

    public void setPromotion(boolean promotion) {
        isPromotion = promotion;
    }

    public void setPromotionPic(String promotionPic) {
        this.promotionPic = promotionPic;
    }

    /**
     * JSONVipInfo.EggActivity 金蛋活动
     */
    public static class EggActivity {
        /**
         * The value of status that marks the campaign as open.
         */
        public static final int STATUS_OPEN = 1; // 活动开启

        public int status;
        public String title;
        public long countdown;

        public ArrayList<EggActivityProduct> services;

        public static class EggActivityProduct {
            public String id;
            public String productId;
            public String desc;
            public String introduction;
            public String rmb;
        }
    }

    public static class VipBean {
        public static final int PRICE = 0; // 显示季度价格组件
        public static final int PRICE_WITHOUT_DESC = 1; // 不显示任何东西
        public static final int PRICE_COUNTDOWN = 2; // 续费倒计时

        public int type;

        public Object extra;

        public JSNOVipProduct product;

        public boolean isLastOne = false;

        /**
         * True only when type is PRICE_COUNTDOWN and extra really holds a VipFreeTrial, so callers
         * can cast extra after this check. A countdown type with a null or other extra gives
         * false.
         */
        public boolean isRenewCountDown() {
            return type == PRICE_COUNTDOWN && (extra instanceof VipFreeTrial);
        }
    }

    public static class VipFreeTrial {
        public long expiredTime;
        public long serviceId;
        public long offset;
        /** 体验天数 **/
        public int trialDays;
        // 倒计时
        public long countdown;
    }
}
