/*
 * Carries an anchor's profile on top of the fields inherited from UserInfo: cover image, score and
 * level progress, follow state, gift and activity counters, location, family membership and
 * badges. Every member is a plain stored value with a getter and setter, except getLevel, which
 * sorts the inherited anchorLevel into three tiers. Nothing is checked or derived on set, so
 * reference fields stay null and numeric or boolean fields keep their Java defaults until a setter
 * runs. The class is Serializable, so a whole instance can be passed to components that accept
 * serialized objects.
 */
package com.netease.vshow.android.sdk.entity;

import java.io.Serializable;

/**
 * 主播信息类
 */
public class LiveAnchor extends UserInfo implements Serializable {

    /**
     * Fixed stream version for Java serialization; if it changes, data serialized under the old
     * value fails to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 8836321480889658908L;
    /**
     * 直播封面
     */
    private String liveCoverUrl;
    /**
     * 财富值
     */
    private int wealthScore;
    /**
     * 下一个主播等级所需的分数
     */
    private int upAnchorLevelScore;
    /**
     * 下一个财富等级所需的分数
     */
    private int upWealthLevelScore;

    private String intro;
    /**
     * The follower count and whether the current viewer follows this anchor are stored
     * independently; setting followed does not change followedCount.
     */
    private int followedCount;

    private boolean followed;

    private int freeGiftTotal;

    /**
     * The three activity gift fields are set independently; nothing here clears the period id or
     * the total when activityGiftOngoing reports that no activity is running.
     */
    private long activityGiftId;
    private int activityGiftTotal;
    private int activityGiftOngoing;
    private boolean forbidOrderSong;

    /**
     * cityId and provinceId read 0 and city reads null when they were never set; this class does
     * not keep the numeric ids and the city name consistent with each other.
     */
    private int cityId;
    private int provinceId;
    private String city;

    /**
     * 主播火力值
     */
    private int anchorScore;
    /**
     * 当前等级主播积分比例
     */
    private double curAnchorScorePercent;

    /**
     * 短期监测异常等级
     */
    private String eventIcons;
    /**
     * 送礼折扣等信息，1|0，1：有礼物折扣，0：无礼物折扣
     */
    private String config;

    /**
     * 家族id
     */
    private long familyId;
    /**
     * Family badge number, name and image URL are set separately from familyId and familyAnchor,
     * and this class does not require them to agree.
     */
    private int familyBadge;
    private String familyBadgeName;
    private String familyBadgeImageUrl;
    /**
     * 是否家族主播
     */
    private boolean familyAnchor;

    /**
     * badgeList is held as one raw string; this class does not split it into individual badges.
     */
    private String badgeList;
    /**
     * sex and age are not validated, and an unset value reads as 0.
     */
    private int sex;
    private int age;

    /**
     * 获取火力值
     */
    public int getAnchorScore() {
        return anchorScore;
    }

    public void setAnchorScore(int anchorScore) {
        this.anchorScore = anchorScore;
    }

    /**
     * 获取财富值
     */
    public int getWealthScore() {
        return wealthScore;
    }

    public void setWealthScore(int wealthScore) {
        this.wealthScore = wealthScore;
    }

    public int getUpAnchorLevelScore() {
        return upAnchorLevelScore;
    }

    public void setUpAnchorLevelScore(int upAnchorLevelScore) {
        this.upAnchorLevelScore = upAnchorLevelScore;
    }

    public int getUpWealthLevelScore() {
        return upWealthLevelScore;
    }

    public void setUpWealthLevelScore(int upWealthLevelScore) {
        this.upWealthLevelScore = upWealthLevelScore;
    }

    public int getFollowedCount() {
        return followedCount;
    }

    public void setFollowedCount(int followedCount) {
        this.followedCount = followedCount;
    }

    /**
     * 获取个人简介
     */
    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    /**
     * 获取主播免费礼物数量
     */
    public int getFreeGiftTotal() {
        return freeGiftTotal;
    }

    public void setFreeGiftTotal(int freeGiftTotal) {
        this.freeGiftTotal = freeGiftTotal;
    }

    /**
     * 获取周榜或日榜的期数id
     */
    public long getActivityGiftId() {
        return activityGiftId;
    }

    public void setActivityGiftId(long activityGiftId) {
        this.activityGiftId = activityGiftId;
    }

    /**
     * 获取活动礼物数量（周榜或日榜）
     */
    public int getActivityGiftTotal() {
        return activityGiftTotal;
    }

    public void setActivityGiftTotal(int activityGiftTotal) {
        this.activityGiftTotal = activityGiftTotal;
    }

    /**
     * 正在进行的活动礼物类型，1：周榜，2：日榜，-1：无活动
     */
    public int getActivityGiftOngoing() {
        return activityGiftOngoing;
    }

    public void setActivityGiftOngoing(int activityGiftOngoing) {
        this.activityGiftOngoing = activityGiftOngoing;
    }

    /**
     * 获取主播点歌状态
     */
    public boolean isForbidOrderSong(){
        return forbidOrderSong;
    }

    public void setForbidOrderSong(boolean forbidOrderSong) {
        this.forbidOrderSong = forbidOrderSong;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    /**
     * 获取cityId
     */
    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    /**
     * 获取城市
     */
    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Stored as given; no range such as 0 to 1 or 0 to 100 is enforced, and the value is not
     * recomputed from anchorScore.
     */
    public double getCurAnchorScorePercent() {
        return curAnchorScorePercent;
    }

    public void setCurAnchorScorePercent(double curAnchorScorePercent) {
        this.curAnchorScorePercent = curAnchorScorePercent;
    }

    /**
     * 短期监测等级icon，多个以逗号分隔
     */
    public String getEventIcons() {
        return eventIcons;
    }

    public void setEventIcons(String eventIcons) {
        this.eventIcons = eventIcons;
    }

    /**
     * Returns the raw config string; the discount flag described on the field is not parsed here,
     * so the caller must parse it.
     */
    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public long getFamilyId() {
        return familyId;
    }

    public void setFamilyId(long familyId) {
        this.familyId = familyId;
    }

    public int getFamilyBadge() {
        return familyBadge;
    }

    public void setFamilyBadge(int familyBadge) {
        this.familyBadge = familyBadge;
    }

    public String getFamilyBadgeName() {
        return familyBadgeName;
    }

    public void setFamilyBadgeName(String familyBadgeName) {
        this.familyBadgeName = familyBadgeName;
    }

    public String getFamilyBadgeImageUrl() {
        return familyBadgeImageUrl;
    }

    public void setFamilyBadgeImageUrl(String familyBadgeImageUrl) {
        this.familyBadgeImageUrl = familyBadgeImageUrl;
    }

    public boolean isFamilyAnchor() {
        return familyAnchor;
    }

    public void setFamilyAnchor(boolean familyAnchor) {
        this.familyAnchor = familyAnchor;
    }

    public String getBadgeList() {
        return badgeList;
    }

    public void setBadgeList(String badgeList) {
        this.badgeList = badgeList;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Sorts the inherited anchorLevel into three tiers using inclusive upper bounds: 5 or below
     * gives 1, 6 to 10 gives 2, and anything above 10 gives 3. For example, anchorLevel 7 fails
     * the first test and passes the second, so the result is 2. Zero and negative levels fall into
     * tier 1.
     */
    public int getLevel() {
        if (anchorLevel <= 5)
            return 1;
        else if (anchorLevel <= 10)
            return 2;
        else
            return 3;
    }

    public String getLiveCoverUrl() {
        return liveCoverUrl;
    }

    public void setLiveCoverUrl(String liveCoverUrl) {
        this.liveCoverUrl = liveCoverUrl;
    }
}
