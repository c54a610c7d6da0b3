/*
 * Models a response holding a balance, repeatable and newcomer task lists, and recharge products.
 * The numeric values arrive as strings (balance, state, price) and are parsed on demand, falling
 * back to 0 when the text is not a valid number. A task's parsed state picks its button label from
 * a string array resource and decides whether the button is enabled.
 */
package com.netease.huatian.jsonbean;

import android.content.res.Resources;

import com.netease.huatian.R;

import java.util.ArrayList;
import java.util.List;

public class JSONTaskAndRechargeList extends JSONBase {
    public String balance;
    public ArrayList<JSONTaskItem> repeatableTasks;
    public ArrayList<JSONTaskItem> newComerTasks;
    public ArrayList<JSONRechargeItem> rechargeList;
    public long donatedBalance;
    public String repeatableTasksDesc;
    public String newComerTasksDesc;
    public String rechargeListDesc;
    public List<MyWelfareResult.PropsDetail> balanceDetails;

    /**
     * Stops at the first empty or null list in the order recharge, repeatable, newcomer: recharges
     * and repeatable tasks but no newcomer tasks gives 2, and no recharges gives 0 even when tasks
     * exist.
     */
    public int getAcount() {
        if (rechargeList == null || rechargeList.isEmpty()) {
            return 0;
        }

        if (repeatableTasks == null || repeatableTasks.isEmpty()) {
            return 1;
        }

        if (newComerTasks == null || newComerTasks.isEmpty()) {
            return 2;
        }

        return 3;
    }

    /**
     * A null or non-integer balance such as "12.5" yields 0, because Integer.parseInt throws
     * NumberFormatException for both and the catch keeps the default.
     */
    public int getBalance() {
        int b = 0;
        try {
            b = Integer.parseInt(balance);
        } catch (NumberFormatException e) {
        }
        return b;
    }

    public static class JSONTaskItem {
        public String id;
        public String type;
        public String name;
        public String descFormatter;
        public String formatString;
        public String state;

        /**
         * Index 0 of task_button_texts is used only for a non-random task in state 0; any other
         * case uses state plus one, so a random task in state 0 takes index 1 and state 2 takes
         * index 3.
         */
        public String getButtonText(Resources resources) {
            int s = getState();
            String[] colors = resources.getStringArray(R.array.task_button_texts);
            if (s == 0 && !isRandomTask()) {
                return colors[s];
            }
            return colors[s + 1];
        }

        /**
         * Matches type against five fixed values; a null type matches none, since equals is called
         * on the literals.
         */
        private boolean isRandomTask() {
            return "follow".equals(type)
                    || "checkIn".equals(type)
                    || "yixin".equals(type)
                    || "weixin".equals(type)
                    || "weibo".equals(type);
        }

        /**
         * State 1 enables and states 2 and 3 disable; any other value, including the 0 from an
         * unparsable state, enables only non-random tasks.
         */
        public boolean isButtonEnabled() {
            int state = getState();
            switch (state) {
                case 1: {
                    return true;
                }
                case 2:
                case 3: {
                    return false;
                }
                default: {
                    return !isRandomTask();
                }
            }
        }

        /**
         * Returns 0 for a null or non-numeric state, which both button methods then handle as
         * state 0.
         */
        public int getState() {
            int s = 0;
            try {
                s = Integer.parseInt(state);
            } catch (NumberFormatException e) {
            }
            return s;
        }
    }

    public static class JSONRechargeItem {
        public String productId;
        public String price;
        public String desc;
        public String huatianCoinCnt;

        /**
         * Parses price as a float: "6" gives 6.0, and malformed text such as "abc" gives 0 through
         * the caught NumberFormatException.
         */
        public float getPrice() {
            float p = 0;
            try {
                p = Float.parseFloat(price);
            } catch (NumberFormatException e) {
            }
            return p;
        }
    }
}
