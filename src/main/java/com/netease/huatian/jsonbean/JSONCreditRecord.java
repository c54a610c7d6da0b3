/*
 * Credit history: the current credit value and a list of items, each with a time, text, a type
 * code and a direction.
 */
package com.netease.huatian.jsonbean;

import java.util.ArrayList;

public class JSONCreditRecord extends JSONBase{
    /**
     * A plain int that reads 0 when not set.
     */
    public int currentCredit;
    public ArrayList<JSONCreditItem> dataList;

    public static class JSONCreditItem {
        public long createdTime;        //评价时间
        public String content;         //评价内容
        public int type;               //1(约谈评价),2(后宫置顶续费),3(注册和实名认证),4(完善挑战任务),5(系统封号),6(被用户举报，回复资料),7(用户举报，回复资料被封号),8（缘分变更）,9（精确匹配），10（选择密友），11（帖子）,12（钱包兑换积分）
        public int operationType; //0(增加),1(减少)
    }
}
