/*
 * Header data for the square page: recommended tags, the love-view notice, the institute notice
 * flag, wedding briefs, and the H5 activity photos and time. The nested types are plain
 * Serializable holders, some with toString for logging.
 */
package com.netease.huatian.jsonbean;

import java.io.Serializable;
import java.util.List;

public class JSONSquareHead extends JSONBase {

    public List<Tag> recommendTags;

    public CoverNoticeVO loveViewNotice;

    public InstituteNotice instituteNotice;

    public List<WeddingBriefVO> weddingListData;

    public List<String> h5ActivityPhotoList;

    public long  h5ActivityTime;

    /**
     * Debug text that also includes the inherited code and apiErrorMessage.
     */
    @Override
    public String toString() {
        return "JSONSquareHead{" +
                "recommendTags=" + recommendTags +
                ", weddingListData=" + weddingListData +
                ", h5ActivityPhotoList=" + h5ActivityPhotoList +
                ", h5ActivityTime=" + h5ActivityTime +
                ", code='" + code + '\'' +
                ", apiErrorMessage='" + apiErrorMessage + '\'' +
                '}';
    }

    /**
     * Notice for the love-view entry, carrying its type, messages, unread counts and whether the
     * entry stays visible.
     */
    public static class CoverNoticeVO implements Serializable {
        /**
         * Fixed so serialized CoverNoticeVO data stays readable across compatible field changes.
         */
        private static final long serialVersionUID = -5063419435474765637L;

        /**
         * 爱情查看消息类型 1:未读 2:爱情满分 3:默认
         */
        public int type;

        /**
         * 最后查看时间 可选
         */
        public String viewTime;

        /**
         * 列表展示
         */
        public String message;

        /**
         * 弹层消息
         */
        public String defaultMessage;
        /**
         * 未看想去数量
         */
        public int viewWallUnreadCount;

        /**
         * 未看新话题数量
         */
        public int viewWallNewTopicCount;

        /**
         * 是否继续展示入口
         */
        public boolean showEntrance;
    }

    /**
     * A recommended tag with its banner and background image URLs.
     */
    public static class Tag implements Serializable{

        public String name;

        public String bannerUrl;

        public String backgroundUrl;

        @Override
        public String toString() {
            return "Tag{" +
                    "name='" + name + '\'' +
                    ", bannerUrl='" + bannerUrl + '\'' +
                    ", backgroundUrl='" + backgroundUrl + '\'' +
                    '}';
        }
    }

    /**
     * A wedding entry reduced to an id and a URL.
     */
    public static class WeddingBriefVO implements Serializable  {

        public long id;

        public String url;

        @Override
        public String toString() {
            return "WeddingBriefVO{" +
                    "id=" + id +
                    ", url='" + url + '\'' +
                    '}';
        }
    }

    /**
     * A single update flag for the institute notice.
     */
    public static class InstituteNotice implements Serializable {

        public boolean update;
    }
}
