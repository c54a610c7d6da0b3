/*
 * A list of date application entries, each pairing an ApplyUser with a status, charm value, time,
 * type, visit state and gift count. RawData gets dataList as it is.
 */
package com.netease.huatian.jsonbean;

import com.netease.huatian.base.fragment.RawData;

import java.io.Serializable;
import java.util.ArrayList;

public class JSONDateMessageList extends JSONBase implements RawData<JSONDateMessageList.JSONDataList>, Serializable {
    private static final long serialVersionUID = -3277031659503079079L;
    public ArrayList<JSONDataList> dataList;

    public static class JSONDataList implements Serializable {

        private static final long serialVersionUID = 2161792532595828453L;
        public String id;
        public ApplyUser applyUser;
        public int charmValue;//挑逗值
        public int applyStatus;// 申请状态：0：未申请、 1：已申请、 2：已添加好友
        public long createTime;
        public int datingType;//活动类型   1:预约 2:    星期五
        public boolean visited;//访问状态，false：未访问，true：已访问
        public int showGiftCount;//展示礼物数据
    }

    /**
     * Declares no serialVersionUID, unlike the other types here, so the runtime derives one from
     * the class shape, and any field change makes older serialized data unreadable.
     */
    public static class ApplyUser implements Serializable {
        public int userIsOnline; // 0代表用户在线，1代表用户不在线
        public String name;
        public int sex;// 图标，0：女的，1：男的
        public String avatar; // 头像
        public int vipType; // >0：会员，<=0：非会员
        public String prettyLastLoginTime;// 登录时间
        public boolean userBlacking;//是否被拉黑 true：拉黑，false：未拉黑
        public int height; //身高
        public String id;
    }


    @Override
    public ArrayList<JSONDataList> getData() {
        // Returns the field itself, which is null when never set.
        return dataList;
    }

    @Override
    public int getPageMode() {
        return 2;
    }

}
