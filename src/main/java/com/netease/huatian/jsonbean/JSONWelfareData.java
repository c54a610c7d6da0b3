/*
 * Welfare page data: balances and key counts with their detail texts, sign-in tips, reminder
 * status and a lucky-bag flag. Tasks come in two lists: list holds the current tasks and
 * notBeginList holds the rest. Each TaskDetail carries its state, display texts, icons, a link and
 * reward format strings.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.List;

public class JSONWelfareData implements Serializable{

    public int lastDays;
    public int notReceivedCount;
    public int balance;
    public int keyAvaliable;
    public int donatedBalance;
    public String balanceDetail;
    public List<TaskDetail> list;

    public String signInTips;
    public int reminderStatus;

    public String keyAvaliableDetail;

    public List<TaskDetail> notBeginList;
    /**
     * 是否领取过惊喜红包
     */
    public boolean isGetLuckyBag;

    public static class TaskDetail implements Serializable{
        /**
         * The values 0 to 3 line up with the state codes described on state: UNCOMPLETE is still
         * to do, DONE is awaiting claim, RECEIVED is claimed and IN_REVIEW is done and under
         * review.
         */
        public static final int UNCOMPLETE = 0;
        public static final int DONE = 1;
        public static final int RECEIVED = 2;
        public static final int IN_REVIEW = 3;

        /**
         *  0待完成 1待领取 2已领取 3已完成(审核中)
         */
        public int state;
        public int type;
        public String name;
        public String icon;
        public String rewardCopyFormatString;
        public String link;
        public String rewardIcon;
        public List<String> rewardDescFormatString;
        public String rewardCopyFormatter;
        public String rewardRotationString;
        public List<String> rewardDescFormatter;
        public boolean dailyTask;

        public String rotationRewardIcon;
    }

}
