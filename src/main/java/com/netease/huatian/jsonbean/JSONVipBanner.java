/*
 * Holds one banner of the VIP purchase module as parsed from JSON by Gson. It also keeps a lazily
 * computed background color and an optional countdown model that is not part of the JSON.
 * getBgColor parses the bgColor string once and caches the int in bgColoInt. If parsing fails, it
 * falls back to the accent color resource.
 */
package com.netease.huatian.jsonbean;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;
import com.netease.huatian.R;
import com.netease.huatian.common.utils.view.ResUtil;

import java.io.Serializable;

/**
 * 会员购买模块顶部banner,在创建限时优惠时，是负责显示倒计时的bean
 */
public class JSONVipBanner implements Serializable {

    @SerializedName("title")
    public String title;
    @SerializedName("desc")
    public String desc;
    @SerializedName("picUrl")
    public String picUrl;
    @SerializedName("targetUrl")
    public String targetUrl;
    @SerializedName("type")
    public int type;
    /**
     * 背景颜色
     */
    @SerializedName("bgColor")
    private String bgColor;
    /**
     * 标题图标
     */
    @SerializedName("iconUrl")
    public String iconUrl;
    private int bgColoInt = 0;

    /**
     * 返回色值，默认返回 R.color.accent_color
     */
    public int getBgColor() {
        // Zero means "not yet computed", so a color that parses to 0, such as "#00000000", is
        // parsed again on every call.
        if (bgColoInt == 0) {
            try {
                // A null or malformed bgColor makes parseColor throw, and the catch below turns
                // that into the default color.
                bgColoInt = Color.parseColor(bgColor);
            } catch (Exception e) {
                bgColoInt = ResUtil.getColor(R.color.accent_color);
            }
        }
        return bgColoInt;
    }

    /**
     * Transient, so Gson skips it by default and Java serialization drops it; it is never filled
     * from the server JSON.
     */
    public transient VipSpecialOfferBean specialOfferBean;

    /**
     * 限时优惠所用数据模型
     */
    public static class VipSpecialOfferBean {
        public String hint;
        public long beginTime;
        public long duration;

        public VipSpecialOfferBean(String hint, long beginTime, long duration) {
            this.hint = hint;
            this.beginTime = beginTime;
            this.duration = duration;
        }
    }
}
