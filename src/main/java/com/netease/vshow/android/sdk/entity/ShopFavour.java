/*
 * Describes a shop discount attached to a Prop. It is either an order-amount limit, with
 * replacement monthly and yearly prices and remaining counts, or an activation code that grants a
 * VIP level for a number of months. type selects which kind applies and starts at -1, so an
 * instance whose type was never set matches neither kind.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

public class ShopFavour implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
    * 0 最大订单额  1 激活码类型
    */
    private int type = -1;//消费限制--0，还是激活码--1的优惠
    /**
     * beginTime is kept as a string and duration as a number of days; nothing here parses the time
     * or adds the days to it.
     */
    private String beginTime; //--赠送贵族开始时间
    private long duration;//--赠送多少天

    private String levelText;
    private int level;//--贵族等级

    /**
     * 消费限制数目
     */
    private int newPriceMonth;//-- p_others 表priceMonth
    private int newPriceYear;//-- p_others 表priceYear
    /**
     * 限制数目
     */
    private int leftCount;/**limit剩余个数*/
    private int allCount;/**总数目*/
    /**
     * 激活码类型 购买月份
     */
    private int month;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getLevelText() {
        return levelText;
    }

    public void setLevelText(String levelText) {
        this.levelText = levelText;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getNewPriceMonth() {
        return newPriceMonth;
    }

    public void setNewPriceMonth(int newPriceMonth) {
        this.newPriceMonth = newPriceMonth;
    }

    public int getNewPriceYear() {
        return newPriceYear;
    }

    public void setNewPriceYear(int newPriceYear) {
        this.newPriceYear = newPriceYear;
    }

    public int getLeftCount() {
        return leftCount;
    }

    public void setLeftCount(int leftCount) {
        this.leftCount = leftCount;
    }

    public int getAllCount() {
        return allCount;
    }

    public void setAllCount(int allCount) {
        this.allCount = allCount;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }
    
}
