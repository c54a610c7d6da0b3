/*
 * Declares the presenter and view for the square screen. The presenter loads topics, the love wall
 * header and the section list. The view receives each result and loading or error state, and shows
 * toasts.
 */
package com.netease.huatian.module.square;

import com.netease.huatian.jsonbean.JSONLoveWallHeader;
import com.netease.huatian.jsonbean.JSONNewSquareTopic;
import com.netease.huatian.jsonbean.JSONSquareSectionList;
import com.netease.huatian.module.profile.verify.present.BaseMVPPresent;

import java.util.List;

public class ReformedSquareMVP {

    public interface ReformedSquareView {
        void onViewLoading(boolean isShow);

        void onViewError(boolean isLoadMore);

        boolean onInterceptTopicDataEmpty(String s);

        void onViewSuccess(List<Object> squareView, JSONNewSquareTopic newSquareTopic, boolean isAd);

        void onLoadHeaderLoveWallDataSuccess(JSONLoveWallHeader jsonBean);

        void showToast(String error);

        void onFinishLoadSectionList(List<JSONSquareSectionList.Section> section,boolean hasMore);
    }

    /**
     * Besides the load calls, the presenter keeps request parameters, a timestamp and a load
     * state. It also holds the lists from the last topic result, which the view reads back through
     * the getters below.
     */
    public interface ReformedSquarePresent extends BaseMVPPresent {
        void resetRequest();

        void loadData(boolean isPullRefresh, boolean showLoading);

        /**
         * The load state is a plain int whose values are set by the implementation, so
         * setLoadState and getLoadState must agree on them.
         */
        void setLoadState(int loadState);

        int getLoadState();

        TopicRequestParam getRequestParams();

        String getTimestamp();

        List<JSONNewSquareTopic.RecommendTag> getRecommendTags();

        List<JSONNewSquareTopic.AdBanner> getAdBanners();

        List<JSONNewSquareTopic.TopicActivity> getActivities();

        List<JSONNewSquareTopic.XunRenData> getXunrenList();

        List<JSONNewSquareTopic.WeddingInfoData> getWeddingInfos();

        /**
         * Returns the love wall header rows as a mixed List<Object>, or null before the header loads.
         */
        List<Object> getLoveWallList();

        /**
         * These two loads report on their own: the header through onLoadHeaderLoveWallDataSuccess
         * and the sections through onFinishLoadSectionList with a hasMore flag.
         */
        void loadLoveWallHeader();

        void loadSectionList();
    }

}
