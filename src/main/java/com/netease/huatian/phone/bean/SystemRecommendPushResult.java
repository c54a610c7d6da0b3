package com.netease.huatian.phone.bean;

/**
 * A caller that the server recommends to the one waiting for a call: shown on the waiting page, by nick name unless anonymous.
 */
public class SystemRecommendPushResult implements java.io.Serializable {

    private long recommendUid;
    private boolean anonymous;
    private String nickName;
    private String avatar;
    private int sex;
    private int age;
    private int province;
    private int city;
    private String topText;

    public long getRecommendUid() {
        return recommendUid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public int getProvince() {
        return province;
    }

    public int getCity() {
        return city;
    }

    public String getTopText() {
        return topText;
    }
}
