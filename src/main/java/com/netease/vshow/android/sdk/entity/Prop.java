/*
 * Describes a shop or backpack item: its identity, kind, usage mode, prices and an optional
 * ShopFavour discount. The public constants list the allowed codes for fields stored as raw
 * strings or ints: category, useType, packType, exclusive and equipId. Nothing checks that a set
 * value is one of these constants, and no method here computes a price. priceMonth and priceYear
 * hold the values as given, while any discounted prices sit in the attached ShopFavour.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

/**
 * 道具
 */
public class Prop implements Serializable {

    /**
     * Single-letter duration unit codes for year, month and day; no field in this class stores a
     * unit.
     */
    public static final String UNIT_YEAR = "y";
    public static final String UNIT_MONTH = "m";
    public static final String UNIT_DAY = "d";

    /**
     * Possible values of the category field; the field accepts any string, so an unknown category
     * is stored unchanged.
     */
    public static final String CATEGORY_CAR = "car";
    public static final String CATEGORY_PROP = "prop";
    public static final String CATEGORY_KNIGHT = "knight";
    public static final String CATEGORY_DRESS = "dress";

    /**贵族类型*/
    public static final String CATEGORY_VIP = "vip";
    /**时效*/
    public static final int USE_TYPE_DURATION = 0;  //0 时效
    public static final int USE_TYPE_COUNT = 1; //1 次数


    // 是否仅仅是贵族活动使用，0：否，1：是，2：仅仅活动
    public static final int PACK_TYPE_NO = 0;//0：非贵族活动
    public static final int PACK_TYPE_VIP = 1;//1：贵族活动使用
    public static final int PACK_TYPE_OTHER = 2;//2：其他活动贵族

    /**
     * 道具表 exclusive字段表示是否只能贵族购买使用，0：否，1：是
     */

    public static final int EXCLUSIVE_NO = 0;//0：非贵族专用活动
    public static final int EXCLUSIVE_VIP = 1;//1：贵族
    public static final int EXCLUSIVE_ACTIVITY = 2;//2：贵族活动时间段





    /**
     * Fixed stream version for Java serialization; if it changes, previously serialized Prop data
     * can no longer be read back.
     */
    private static final long serialVersionUID = -797437250916407829L;

    /**
     * Codes for equipId; a Prop whose equipId matches none of these is still stored without
     * complaint.
     */
    public static final int EQUIP_ID_VIP = 1; // 贵族称号道具

    public static final int EQUIP_ID_CAR = 2; // 车道具

    public static final int EQUIP_ID_FAMILY_BADGE = 3; // 家族徽章id

    public static final int EQUIP_ID_BOBO_CARD = 4; // 波波卡id

    public static final int EQUIP_ID_ENTER_FULL = 5; // 全站特效

    /**
     * 道具id
     */
    private int itemId;
    /**
     * 道具类别，见EQUIP_ID_*
     */
    private int equipId;

    /**
     * 礼包类型，见PACK_TYPE_*
     */
    private int packType;

    /**
     * 道具使用方式 0-时效;1-次数
     */
    private int useType;

    /**
     * 是否自动使用
     */
    private boolean autoUse;


    /**
     * 道具名字
     */
    private String name;

    /**
     * 道具种类(车、工具道具、骑士、装扮)
     */
    private String category;
    /**
     * 道具图标
     */
    private String image;
    /**
     * 商品描述
     */
    private String brief;
    /**
     * 月促销价
     */
    private double priceMonth;
    /**
     * 年促销价
     */
    private double priceYear;

    /**
     * 只能贵族买的道具
     */
    private int exclusive;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getEquipId() {
        return equipId;
    }

    public void setEquipId(int equipId) {
        this.equipId = equipId;
    }

    public int getPackType() {
        return packType;
    }

    public void setPackType(int packType) {
        this.packType = packType;
    }

    public int getUseType() {
        return useType;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    public boolean isAutoUse() {
        return autoUse;
    }

    public void setAutoUse(boolean autoUse) {
        this.autoUse = autoUse;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public double getPriceMonth() {
        return priceMonth;
    }

    public void setPriceMonth(double priceMonth) {
        this.priceMonth = priceMonth;
    }

    public double getPriceYear() {
        return priceYear;
    }

    public void setPriceYear(double priceYear) {
        this.priceYear = priceYear;
    }

    public int getExclusive() {
        return exclusive;
    }

    public void setExclusive(int exclusive) {
        this.exclusive = exclusive;
    }

    /**
     * This class fixes no unit for createTime and defines no codes for status; both read 0 until
     * set.
     */
    private long createTime;
    private int status; //状态
    private String description;//道具描述

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Stays null unless setShopFavour is given an instance, so check for null before reading its
     * newPriceMonth or newPriceYear.
     */
    private ShopFavour shopFavour = null;

    public ShopFavour getShopFavour() {
        return shopFavour;
    }

    public void setShopFavour(ShopFavour shopFavour) {
        this.shopFavour = shopFavour;
    }


}
