/*
 * Serializable VIP product with display strings, an integer price rmb, a selected flag stored as
 * an int, an original amount and an id.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;

//"vipTypeId":1,"desc": "vip月度卡超级划算VIP月度卡超级划算VIP月度卡超级划算VIP月度卡超级划算VIP月度卡超级划算","vipTypeName":"VIP月度卡","rmb":1,"selected":false,"originAmount":"测试原来价格"
//"rmbPerDay":"每天0.33元","priceDesc":"测试价格、单位","buttonName":"按钮名称","desc":"测试描述"}
public class JSNOVipProduct  implements Serializable{
    public String rmbPerDay;

    public String priceDesc;

    public String buttonName;

    public String desc;

    public String month;

    public String introduction;

    public int rmb;

    public int selected;

    public String originAmount;

    public long id;

    /**
     * The only private field, read and written through the accessors below.
     */
    private String promotionDesc;

    public String getPromotionDesc() {
        return promotionDesc;
    }

    public void setPromotionDesc(String promotionDesc) {
        this.promotionDesc = promotionDesc;
    }
}
