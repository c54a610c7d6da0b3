/*
 * Holds one page of the recommended-events list as parsed from a server response. It carries
 * counts, the user's registration time and day count, an optional entry for the user's own event,
 * the page's items, and the paging cursor (nextOffset, timestamp, hasMore). Each item has cover
 * pictures, names, times, a recommend flag and a progress status.
 */
package com.netease.huatian.happyevent.model;

import android.support.annotation.IntDef;
import android.support.annotation.Keep;

import com.netease.huatian.jsonbean.JSONBase;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

@Keep
public class HappyEventRecommendBean extends JSONBase{

    /**
     * 登记进度
     */
    public static final int HAPPY_EVENT_STATE_DATE = 1;
    public static final int HAPPY_EVENT_STATE_LOVE = 2;
    public static final int HAPPY_EVENT_STATE_ENGAGED = 3;
    public static final int HAPPY_EVENT_STATE_DIAMOND = 4;

    /**
     * Source-only annotation that limits annotated ints to the four progress constants above.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({HAPPY_EVENT_STATE_DATE, HAPPY_EVENT_STATE_LOVE, HAPPY_EVENT_STATE_ENGAGED,
            HAPPY_EVENT_STATE_DIAMOND})
    @interface HappyEventStatus{}

    public static final int NORNAL = 0;
    public static final int RECOMMEND = 1;

    public int successCount;
    public int totalCount;
    // 用户注册时间
    public long userRegisterTime;
    // 注册天数
    public int userRegisterDays;
    public HappyEventShowItem myWedding;
    /**
     * nextOffset and timestamp from one page are sent back as the offset and timestamp parameters
     * of the next page request.
     */
    public int nextOffset;
    public long timestamp;
    public boolean hasMore;
    public List<HappyEventShowItem> list;

    @Keep
    public static class HappyEventShowItem {
        // 喜帖ID
        public long id;
        public List<HappyEventPics> coverList;
        // 描述
        public String coverIntroduce;
        public String createTime;
        public long startTime;
        public String maleNickName;
        public String femaleNickname;
        public int recommendFlag;
        /**
         * Set to true only by the show presenter, for the myWedding entry it puts at the top of
         * the list.
         */
        public boolean isMySelf = false;
        public int processStatus;
    }

    @Keep
    public static class HappyEventPics {
        /**
         * 图片URL
         */
        public String originalURL;
        /**
         * 缩略图URL
         */
        public String thumbnailURL1;
        public String thumbnailURL2;
    }
}
