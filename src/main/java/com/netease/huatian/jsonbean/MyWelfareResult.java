/*
 * Welfare summary response: key count, balances, new-user and daily task groups, and detail lists
 * for balance and keys. Each WelfareTask pairs a description and a not-received count with its
 * TaskDetail list.
 */
package com.netease.huatian.jsonbean;

import java.util.List;

public class MyWelfareResult extends JSONBase {

    public int keyAvaliable;

    public long balance;

    public long donatedBalance;

    public WelfareTask newUserTasks;

    public WelfareTask dailyTasks;

    public List<PropsDetail> balanceDetails;

    public List<PropsDetail> keyAvaliableDetails;

    public static class WelfareTask {

        public String desc;

        public int notReceivedCount;

        public List<TaskDetail> list;
    }

    public static class PropsDetail {

        public String desc;

    }

    /**
     * Separate from JSONWelfareData.TaskDetail and has different fields.
     */
    public static class TaskDetail {

        public long id;

        public int type;

        public String name;

        public String icon;

        public String contentFormatString;

        public String contentFormatter;

        public String link;

        public String descFormatString;

        public String descFormatter;

        public boolean appSpecific;

        public boolean newTask;

        /**
         * Boxed Integer, so it is null when the JSON has no prizeType; unboxing a null value
         * throws.
         */
        public Integer prizeType;

        /**
         * 0待完成 1待领取 2已领取 3已完成(审核中)
         */
        public int state;
    }
}
